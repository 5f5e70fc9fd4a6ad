package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An entry of the contacts header (e.g. "my friends") with the count of new messages after it.
 * The title is the layout's android:tag.
 */
public class ContactGroupView extends LinearLayout {

    private TextView mTitle;
    private TextView mCount;

    public ContactGroupView(Context context) {
        super(context);
        init(context);
    }

    public ContactGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        if (getTag() != null) {
            mTitle.setText(getTag().toString());
        }
        mCount = new TextView(context);
        mCount.setVisibility(GONE);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mCount);
    }

    /**
     * Shows the count, "99+" above 99; 0 or less hides it.
     */
    public void setMsgCount(int count) {
        mCount.setVisibility(count > 0 ? VISIBLE : GONE);
        mCount.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
