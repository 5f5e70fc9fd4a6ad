/*
 * Lays out the views an Adapter produces in one horizontal row that scrolls sideways, with the
 * scrollbars hidden. Each item gets a Tag holding its row position and adapter item. One shared
 * click listener uses that Tag to report taps to the OnItemClickListener. selectNext, selectPrev
 * and selectIndex change selectedItemIndex and post a message to a Handler, which does the smooth
 * scroll. Each scroll step is the row's total width divided by the number of items.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.UMControl;

import java.util.ArrayList;
import java.util.List;

public class MyGallery extends HorizontalScrollView {

    /**
     * These are the handler's message codes: SRCOLL_BY scrolls one step left, SRCOLL_TO one step
     * right, and SRCOLL_TT centres the selected item.
     */
    private static final int SRCOLL_BY = 1;
    private static final int SRCOLL_TO = 2;
    private static final int SRCOLL_TT = 3;

    private Handler handler;
    private Context mContext;
    private LayoutInflater mInflater;
    private android.view.ViewGroup.LayoutParams params;
    private LinearLayout mLayout;
    /**
     * If this is non-zero when setAdapter finishes, a delayed centring on it is scheduled.
     */
    protected int selectedItemIndex = 0;
    /**
     * Holds the item views in adapter order, skipping any nulls; a view's index here equals its
     * Tag.position.
     */
    private List<View> mViews = new ArrayList<View>();
    private OnItemClickListener mItemClickListener;
    /**
     * This right margin is applied by setAdapter, but not to the view for the adapter's last
     * position.
     */
    private int spacing;
    private WindowManager wm;

    public MyGallery(Context context) {
        super(context);
        mContext = context;
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        init(context);
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        init(context);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        init(context);
    }

    private void init(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // The no-argument Handler binds to the Looper of the thread that runs the constructor, so
        // the scrolls run on that thread. Every message sent here has arg2 set to 0, so the
        // vertical delta passed to smoothScrollBy is always 0.
        handler = new Handler() {

            private int scorryTo;
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case SRCOLL_BY:
                    if (mViews.size() != 0) {
                        // The step is the row width divided by the item count, which is the
                        // average item width with margins included. Example: 5 items in a 1000 px
                        // row give 200, and negating it scrolls 200 px left.
                        int width = getChildAt(0).getWidth() * -1
                                / mViews.size();
                        smoothScrollBy(width, msg.arg2);
                    }
                    break;

                case SRCOLL_TO:
                    if (mViews.size() != 0) {
                        int width = getChildAt(0).getWidth() / mViews.size();
                        smoothScrollBy(width, msg.arg2);
                    }
                    break;

                case SRCOLL_TT:
                    int displayWidth = wm.getDefaultDisplay().getWidth();
                    if (mViews.size() != 0) {
                        // Example: on a 1080 px display with a 200 px first item, the margin is
                        // 440. With a 1000 px row, 5 items and index 3, scorryTo is 600. At
                        // scrollX 100 the view scrolls 500 - 440 = 60, which puts item 3's left
                        // edge at 440 and its centre at 540, mid-display. The centring uses the
                        // display width, not this view's width.
                        int marginWidth = displayWidth / 2
                                - mViews.get(0).getWidth() / 2;
                        scorryTo = getChildAt(0).getWidth() * selectedItemIndex
                                / mViews.size();
                        int scorrBy = scorryTo - getScrollX();
                        smoothScrollBy(scorrBy - marginWidth, msg.arg2);
                    }
                    break;
                }
            }
        };
        mClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every view given this listener gets a Tag in setAdapter.
                Tag tag = (Tag) v.getTag();
                Integer position = tag.position;
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        };
    }

    private View.OnClickListener mClickListener;
    private int itemWidth;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @SuppressLint("NewApi")
    public void setAdapter(Adapter adapter) {
        // The inner LinearLayout is built once and reused; later calls only clear its children and
        // mViews.
        if (mLayout == null) {
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mLayout = new LinearLayout(mContext);
            mLayout.setLayoutParams(params);
            mLayout.setOrientation(LinearLayout.HORIZONTAL);
            mLayout.setGravity(Gravity.CENTER_VERTICAL);
            super.addView(mLayout);
            mLayout.bringToFront();
        }
        mLayout.removeAllViews();
        mViews.clear();
        for (int i = 0; adapter != null && i< adapter.getCount(); i++) {
            // No convertView is passed, so views are never recycled. The position comes from
            // mViews.size(), not i, so positions stay contiguous when the adapter returns null:
            // with a null at i=1, the view for i=2 gets position 1.
            View view = adapter.getView(i, null, mLayout);
            if (view != null) {
                Tag tag = new Tag();
                tag.position = mViews.size();
                tag.object = adapter.getItem(i);
                view.setTag(tag);
                view.setOnClickListener(mClickListener);
                //调整间隔
                if (i != adapter.getCount() - 1) {
                    // The view's layout params must be MarginLayoutParams or the cast throws
                    // ClassCastException. The last-index check is against the adapter count, so if
                    // the final adapter view is null, the view before it keeps its margin.
                    MarginLayoutParams layoutParams = (MarginLayoutParams) view
                            .getLayoutParams();
                    layoutParams.rightMargin = spacing;
                }
                this.mViews.add(view);
                mLayout.addView(view);
            }
        }
        // The centring is posted with a delay, so it reads the item widths after the rebuilt row
        // has been laid out.
        if (selectedItemIndex != 0) {
            selectIndex();
        }
        
    }

    public Object getItem(int position) {
        // Throws IllegalArgumentException for any index outside 0..size-1.
        if (position < 0 || position >= mViews.size()) {
            throw new IllegalArgumentException("Postion error:" + position);
        }
        View view = mViews.get(position);
        return ((Tag) view.getTag()).object;
    }

    public int getCurrentPostion() {
        return selectedItemIndex;
    }

    public UMControl getCurrentView() {
        return getViewByPostion(selectedItemIndex);
    }

    public int getItemsCount() {
        return this.mViews.size();
    }

    public UMControl getViewByPostion(int position) {
        if (position >= 0 && position < mViews.size()) {
            // Items are cast to UMControl, so a view that does not implement it throws
            // ClassCastException. An out-of-range index, including any index on an empty list,
            // returns null.
            return (UMControl) mViews.get(position);
        }
        return null;
    }

    public void selectItem(Integer selectItem) {
        if (selectItem < 0 || selectItem >= mViews.size()) {
            return;
        }
    }

    public int selectNext() {
        // The index stops at the last item, but the scroll message is sent either way.
        if (selectedItemIndex < mViews.size() - 1) {
            selectedItemIndex++;
        }
        Message msg = Message
                .obtain(handler, SRCOLL_TO, this.itemWidth, 0);
        msg.sendToTarget();
        return selectedItemIndex;
    }

    public int selectIndex() {
        Message msg = Message
                .obtain(handler, SRCOLL_TT, this.itemWidth, 0);
        // Sent with a 300 ms delay; the handler reads the widths and the scroll position when the
        // message is handled.
        handler.sendMessageDelayed(msg, 300);
        return selectedItemIndex;
    }

    public int selectPrev() {
        // The index stops at 0, but the scroll message is sent either way.
        if (selectedItemIndex > 0) {
            selectedItemIndex--;
        }
        Message msg = Message
                .obtain(handler, SRCOLL_BY, this.itemWidth, 0);
        msg.sendToTarget();
        return selectedItemIndex;
    }

    /**
     * Only views added by a later setAdapter call get the new spacing.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * 内部定义接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 内部类 标签类
     */
    class Tag {
        Object object;
        int position;
    }
}
