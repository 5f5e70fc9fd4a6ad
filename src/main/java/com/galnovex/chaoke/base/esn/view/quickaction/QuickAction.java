package com.galnovex.chaoke.base.esn.view.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Small popup menu of ActionItems shown under an anchor view; taps go to the
 * OnActionItemClickListener, and non-sticky entries close the menu.
 */
public class QuickAction extends PopupWindow {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Told of the tapped entry: its position and its action id.
     */
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final LinearLayout mTrack;
    private final List<ActionItem> mItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener mListener;
    private int mAlign;
    private int mOffset;

    public QuickAction(Context context) {
        this(context, VERTICAL);
    }

    public QuickAction(Context context, int orientation) {
        super(context);
        mContext = context;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mTrack.setBackgroundColor(0xFF333333);
        setContentView(mTrack);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void addActionItem(final ActionItem item) {
        final int pos = mItems.size();
        mItems.add(item);
        TextView view = new TextView(mContext);
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding * 2, padding);
        view.setTextColor(0xFFFFFFFF);
        view.setText(item.getTitle());
        view.setCompoundDrawablePadding(padding / 2);
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
                if (!item.isSticky()) {
                    dismiss();
                }
            }
        });
        mTrack.addView(view);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 0 places the menu at the anchor's left edge, 1 at its right edge.
     */
    public void setAlign(int align) {
        mAlign = align;
    }

    /**
     * Horizontal shift of the menu, in pixels.
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * The window animation: a style resource, or a small number for none.
     */
    public void setAnimStyle(int animStyle) {
        setAnimationStyle(animStyle > 0xFFFF ? animStyle : 0);
    }

    public void show(View anchor) {
        mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = mAlign == 1 ? anchor.getWidth() - mTrack.getMeasuredWidth() : 0;
        showAsDropDown(anchor, x + mOffset, 0);
    }
}
