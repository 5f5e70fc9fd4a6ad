package com.selrivo.youpu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.selrivo.youpu.app.toutiao.adapter.UserChannelAdapter;

import java.util.List;

/**
 * The grid of my channels. While moving is allowed (sort mode), dragging a channel onto another
 * cell moves it there; the first cell stays in place.
 */
public class DragGrid extends GridView {

    private boolean allowMove;
    private int dragPosition = INVALID_POSITION;

    public DragGrid(Context context) {
        super(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowMove(boolean allowMove) {
        this.allowMove = allowMove;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (allowMove && getAdapter() instanceof UserChannelAdapter) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragPosition = position;
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragPosition > 0 && position > 0 && position != dragPosition) {
                        UserChannelAdapter adapter = (UserChannelAdapter) getAdapter();
                        List list = adapter.getChannelList();
                        list.add(position, list.remove(dragPosition));
                        adapter.notifyDataSetChanged();
                        dragPosition = INVALID_POSITION;
                        return true;
                    }
                    dragPosition = INVALID_POSITION;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragPosition = INVALID_POSITION;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
