package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Long text cut to a few lines, with a "full text" / "collapse" toggle under it when it is longer.
 */
public class ExpandableTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 6;

    /**
     * Told when the text opens or closes (and when the user closed it with the toggle).
     */
    public interface OnToggleListener {
        void onExpand(ExpandableTextView view);

        void onCollapse(ExpandableTextView view);

        void onClickCollapse(ExpandableTextView view);
    }

    private TextView mDescView;
    private TextView mToggleView;
    private boolean mExpanded;
    private OnToggleListener mListener;

    public ExpandableTextView(Context context) {
        super(context);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mDescView = new TextView(context);
        mToggleView = new TextView(context);
        mToggleView.setTextColor(0xFF3F7FBF);
        mToggleView.setVisibility(GONE);
        addView(mDescView);
        addView(mToggleView);
        mToggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasExpanded = mExpanded;
                setExpanded(!mExpanded);
                if (wasExpanded && mListener != null) {
                    mListener.onClickCollapse(ExpandableTextView.this);
                }
            }
        });
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mListener = listener;
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        mDescView.setText(text, type);
        mDescView.post(new Runnable() {
            @Override
            public void run() {
                updateToggle();
            }
        });
        applyState();
    }

    public CharSequence getText() {
        return mDescView.getText();
    }

    /**
     * The view that lays out the text.
     */
    public TextView getDescView() {
        return mDescView;
    }

    public void setExpanded(boolean expanded) {
        boolean changed = expanded != mExpanded;
        mExpanded = expanded;
        applyState();
        if (changed && mListener != null) {
            if (expanded) {
                mListener.onExpand(this);
            } else {
                mListener.onCollapse(this);
            }
        }
    }

    private void applyState() {
        mDescView.setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        mToggleView.setText(mExpanded ? "收起" : "全文");
    }

    private void updateToggle() {
        boolean isLong = mDescView.getLineCount() > COLLAPSED_LINES;
        mToggleView.setVisibility(isLong || mExpanded ? VISIBLE : GONE);
    }
}
