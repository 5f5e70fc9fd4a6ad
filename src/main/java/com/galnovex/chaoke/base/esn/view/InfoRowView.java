package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnovex.chaoke.base.esn.R;

/**
 * The information row of the attendance screens (left icon, title, right arrow, badge, bottom
 * line), with a count button on the right for the contacts screens.
 */
public class InfoRowView extends com.selrivo.youpu.app.checking.widget.InfoRowView {

    private Button mRightButton;

    public InfoRowView(Context context) {
        super(context);
    }

    public InfoRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBottomLineVisibility(int visibility) {
        findViewById(R.id.bottom_line).setVisibility(visibility);
    }

    /**
     * A button at the right end of the row (e.g. the count of new friend requests), made on first
     * use.
     */
    public Button getRightButton() {
        if (mRightButton == null) {
            mRightButton = new Button(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(CENTER_VERTICAL);
            addView(mRightButton, params);
        }
        return mRightButton;
    }
}
