package com.selrivo.youpu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that tells its listener when a touch lands on a blank area (no item under it).
 */
public class ListenBlankGridView extends GridView {

	public interface OnTouchInvalidPositionListener {
		/** motionEvent is the touch's action; true when the touch was consumed. */
		boolean onTouchInvalidPosition(int motionEvent);
	}

	private OnTouchInvalidPositionListener touchInvalidPositionListener;

	public ListenBlankGridView(Context context) {
		super(context);
	}

	public ListenBlankGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenBlankGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		touchInvalidPositionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchInvalidPositionListener != null && isEnabled()
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			return touchInvalidPositionListener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}
}
