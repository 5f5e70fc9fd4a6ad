/*
 * Shows a horizontally scrolling strip of thumbnail views from a HorizontalScrollViewAdapter. Only
 * a window of mViewCount children, from index mFirstIndex to mCurrentIndex, is kept in one
 * LinearLayout. initData measures one item to size the window and then fills it. While dragging,
 * reaching one item's width of scroll loads the next item and drops the first; reaching zero does
 * the reverse, and scrollTo keeps the content in place. mViewPos maps each shown child to its
 * adapter index, which the click handler uses to update the adapter's selection and to report the
 * position.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

import java.util.HashMap;
import java.util.Map;

public class MyHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * HorizontalListView中的LinearLayout
     */
    private LinearLayout mContainer;
    /**
     * 子元素的宽度
     */
    private int mChildWidth;
    private int mChildHeight;
    /**
     * 当前最后一张图片的index
     */
    private int mCurrentIndex;
    /**
     * 当前第一张图片的小标
     */
    private int mFirstIndex;

    /**
     * Thumbnail height from the activity constructor, already scaled by 1.1; init adds it to the
     * strip height.
     */
    private int mViewHeight;
    private int viewBackgroundColor;
    /**
     * Page count from the activity; loadNext never advances past its last index.
     */
    private int thumnailCount;

    private View progressView;//进度显示


    /**
     * 每个ITEM的坐标
     */
    private Map<View, Integer> mViewPos = new HashMap<>();

    /**
     * 屏幕宽度
     */
    private int mScreenWitdh;

    /**
     * 每屏幕最多显示的个数
     */
    private int mViewCount;


    /**
     * 数据适配器
     */
    private HorizontalScrollViewAdapter mAdapter;

    /**
     * 滚动时的监听
     */
    private OnCurrentItemChangeListener mListener;

    /**
     * ITEMclick
     */
    private OnItemClickListener mOnClickListener;

    /**
     * Relies on mViewHeight and viewBackgroundColor already being set, so the four-argument
     * constructor assigns them first; the other constructors leave both at 0.
     */
    private void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        mScreenWitdh = outMetrics.widthPixels;
        setHorizontalScrollBarEnabled(false);
        // Example: density 2 and mViewHeight 220 give 16 px padding and a strip 84 + 220 = 304 px
        // tall.
        int padding = (int) (8.0f * outMetrics.density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(viewBackgroundColor);
        setSmoothScrollingEnabled(true);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewParams.height = (int) (42 * outMetrics.density) + mViewHeight;
        setLayoutParams(viewParams);
        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(layoutParams);

        // The container becomes child 0, which every later getChildAt(0) lookup depends on.
        this.addView(container);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MyHorizontalScrollView(IAppPDFActivity context, int targetIndex, int mViewHeight, int background) {
        super(context);
        this.mViewHeight = (int) (mViewHeight * 1.1f);
        viewBackgroundColor = background;
        thumnailCount = context.getPageCount();
        // A zero or negative targetIndex starts the strip at the first page.
        if (targetIndex > 0) {
            mFirstIndex = targetIndex;
        } else {
            mFirstIndex = 0;
        }
        init(context);
    }

    public void showProgressView(View progressView) {
        if (progressView != null) {
            this.progressView = progressView;
            // Fetched here because this can run before onMeasure or initData caches the container.
            if (mContainer == null) {
                mContainer = (LinearLayout) getChildAt(0);
            }
            mContainer.addView(progressView);
        }
    }

    public void hideProgressView() {
        if (progressView != null) {
            if (mContainer == null) {
                mContainer = (LinearLayout) getChildAt(0);
            }
            mContainer.removeView(progressView);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mContainer = (LinearLayout) getChildAt(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int scrollX = getScrollX();
                //如果当前scrollX为view的宽度，加载下一张，移除第一张
                Log.v("tbz", "scrollX = " + scrollX);
                // The scroll itself is still done by the superclass below; these checks only slide
                // the window, e.g. with 150 px items a scroll of 150 advances it by one.
                if (scrollX >= mChildWidth) {
                    loadNext();
                }
                //如果当前scrollX = 0， 往前设置一张，移除最后一张
                if (scrollX == 0) {
                    loadPre();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 加载下一张图片
     */
    private void loadNext() {
        // Stops at the last page or at the adapter's last item, whichever comes first.
        if (mCurrentIndex == (thumnailCount - 1)) {
            return;
        }
        if (mCurrentIndex == (mAdapter.getCount() - 1))
            return;
        // 移除第一张图片，且将水平滚动位置置0
        scrollTo(0, 0);
        // Dropping the first child shifts the rest left by one item width, which the scrollTo(0,
        // 0) above offsets so the view barely moves.
        mViewPos.remove(mContainer.getChildAt(0));
        mContainer.removeViewAt(0);

        View view = mAdapter.getView(++mCurrentIndex, null);
        view.setOnClickListener(this);
        mContainer.addView(view);
        mViewPos.put(view, mCurrentIndex);

        mFirstIndex++;

        if (mListener != null) {
            notifyCurrentImgChanged(true);
        }

    }

    /**
     * 加载前一张图片
     */
    private void loadPre() {
        //如果当前已经是第一张，return
        if (mFirstIndex == 0)
            return;

        // The item just before the window: with mViewCount 5 and mCurrentIndex 9 the window is
        // 5..9, so 4 is prepended and 9 is removed.
        int index = mCurrentIndex - mViewCount;
        if (index >= 0) {
            int oldViewPos = mContainer.getChildCount() - 1;
            mViewPos.remove(mContainer.getChildAt(oldViewPos));
            mContainer.removeViewAt(oldViewPos);

            View view = mAdapter.getView(index, null);
            mViewPos.put(view, index);

            mContainer.addView(view, 0);

            view.setOnClickListener(this);

            // Scrolling one item width right hides the prepended child, so the visible items do
            // not jump.
            scrollTo(mChildWidth, 0);

            mCurrentIndex--;
            mFirstIndex--;

            if (mListener != null) {
                notifyCurrentImgChanged(false);
            }


        }


    }

    /**
     * Takes effect only at the next initData call, which rebuilds the window from this index.
     */
    public void setStartIndex(int mFirstIndex) {
        this.mFirstIndex = mFirstIndex;
        Log.d("tbz", "mFirstIndex = " + mFirstIndex);
    }

    /**
     * 初始化数据,设置adapter
     *
     * @param mAdapter
     */
    public void initData(HorizontalScrollViewAdapter mAdapter) {
        this.mAdapter = mAdapter;

        mContainer = (LinearLayout) getChildAt(0);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.LEFT;
        mContainer.setLayoutParams(layoutParams);

        // This view is only used for measuring; initChildren clears the container and adds fresh
        // views.
        final View view = this.mAdapter.getView(mFirstIndex, null);
        mContainer.addView(view);

        // Measured once; later initData calls reuse the first sizes.
        if (mChildWidth == 0 && mChildHeight == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            mChildWidth = view.getMeasuredWidth();
            mChildHeight = view.getMeasuredHeight();
            Log.v("tbz", "mChildWidth = " + mChildWidth);
            //计算每次加载多少个View
            mViewCount = mScreenWitdh / mChildWidth + 2;
            if (mViewCount > this.mAdapter.getCount()) {
                mViewCount = this.mAdapter.getCount();
            }
        }

        initChildren(mViewCount);
    }

    private void initChildren(int childCount) {

        mContainer = (LinearLayout) getChildAt(0);

        mContainer.removeAllViews();
        mViewPos.clear();

        // mCurrentIndex ends at the last index added.
        for (int i = mFirstIndex; i < mFirstIndex + childCount; i++) {
            View view = mAdapter.getView(i, null);
            view.setOnClickListener(this);
            mContainer.addView(view);
            mViewPos.put(view, i);
            mCurrentIndex = i;
        }

        if (mListener != null) {
            notifyCurrentImgChanged(true);
        }
    }

    @Override
    public void onClick(View v) {


        // Selection changes only when an item listener is set.
        if (mOnClickListener != null) {

            for (int i = 0; i < mContainer.getChildCount(); i++) {
                mContainer.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            }

            int position = mViewPos.get(v);
            // The value setSelectPos returns is matched against each shown child's index, and that
            // child is passed back to getView; the clicked view is then passed to getView the same
            // way.
            int old_pos = mAdapter.setSelectPos(position);
            Log.d("tbz", "old_pos = " + old_pos);

            for (int i = 0; i < mContainer.getChildCount(); i++) {
                int tmp_pos = mViewPos.get(mContainer.getChildAt(i));
                if (tmp_pos == old_pos) {
                    mAdapter.getView(old_pos, (LinearLayout) mContainer.getChildAt(i));
                }
            }
            mAdapter.getView(position, (LinearLayout) v);
            mContainer.invalidate();
            mContainer.requestLayout();
            mOnClickListener.onClick(v, mViewPos.get(v));
        }

    }

    /**
     * mListener is called without a null check, so it must be set first; loadNext, loadPre and
     * initChildren check it before calling.
     */
    public void notifyCurrentImgChanged(boolean isNext) {
        // 先清楚所有图片的选中状态
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            mContainer.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }

        mListener.onCurrentItemChanged(isNext);
    }

    /**
     * 设置item点击回调
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * 设置滚动改变的回调
     *
     * @param listener
     */
    public void setOnCurrentItemChangeListener(OnCurrentItemChangeListener listener) {
        this.mListener = listener;
    }


    /**
     * 监听item的点击
     * 时间回调
     */
    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    /**
     * 当前第一张图片或者最后一张图片改变的回调
     */
    public interface OnCurrentItemChangeListener {
        void onCurrentItemChanged(boolean isNext);
    }

}
