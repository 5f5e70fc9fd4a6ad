package com.galnovex.sns.im.ui.widget.quickaction;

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
 * A small popup menu of ActionItems shown at an anchor view. A tap goes to the
 * OnActionItemClickListener with the entry's position and action id; a non-sticky entry then
 * closes the menu.
 */
public class QuickAction extends PopupWindow {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout track;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;
    private int align;
    private int offset;
    private boolean showTop;

    public QuickAction(Context context) {
        this(context, VERTICAL);
    }

    public QuickAction(Context context, int orientation) {
        super(context);
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        track.setBackgroundColor(0xFF333333);
        setContentView(track);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The view of one entry: its icon and title.
     */
    protected View createItemView(ActionItem item) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding * 2, padding);
        view.setTextColor(0xFFFFFFFF);
        view.setText(item.getTitle());
        view.setCompoundDrawablePadding(padding / 2);
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    public void addActionItem(final ActionItem item) {
        final int pos = items.size();
        items.add(item);
        View view = createItemView(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
                if (!item.isSticky()) {
                    dismiss();
                }
            }
        });
        track.addView(view);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(final OnDismissListener dismissListener) {
        super.setOnDismissListener(dismissListener == null ? null : new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissListener.onDismiss();
            }
        });
    }

    /**
     * 0 places the menu at the anchor's left edge, 1 at its right edge.
     */
    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * Horizontal shift of the menu, in pixels.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The window animation: a style resource, or a small number for the default.
     */
    public void setAnimStyle(int animStyle) {
        setAnimationStyle(animStyle > 0xFFFF ? animStyle : -1);
    }

    /**
     * The background of the menu.
     */
    public void setBackgroundResource(int resId) {
        track.setBackgroundResource(resId);
    }

    /**
     * true shows the menu above the anchor instead of below it.
     */
    public void showTop(boolean showTop) {
        this.showTop = showTop;
    }

    public void show(View anchor) {
        track.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = align == 1 ? anchor.getWidth() - track.getMeasuredWidth() : 0;
        int y = showTop ? -(anchor.getHeight() + track.getMeasuredHeight()) : 0;
        showAsDropDown(anchor, x + offset, y);
    }
}
