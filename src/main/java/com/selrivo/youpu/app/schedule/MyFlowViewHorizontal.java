/*
 * Pages horizontally through three recycled children: each child sits at x = width × its integer
 * tag, so scrolling to width × tag shows that page. onInterceptTouchEvent decides the drag
 * direction once per gesture, and onTouchEvent follows the finger and, on release, picks the
 * target page. A Scroller animates there through computeScroll. When it stops, snapToPage moves
 * the off-screen child to the far side with the next tag, puts the centre index back to 1 and
 * reports the page change. addPages must supply the three children first; with fewer than three,
 * recycling is skipped.
 */
package com.selrivo.youpu.app.schedule;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galnovex.chaoke.base.esn.util.Util;

/*
 * 横向滑动翻页的容器，放置前、当前、后三个View，滑动时循环复用
 */
public class MyFlowViewHorizontal extends LinearLayout {
    public interface FlowListener {// 翻页监听
        /**
         * @param isGoRight true:向右 false:向左
         */
        public void onPageChanged(boolean isGoRight);
    }

    /**
     * Read on each horizontal drag and on release; false blocks both the start of a drag in that
     * direction and the page change.
     */
    public boolean canFlipRight = true, canFlipLeft = true;

    private Context mContext;
    /**
     * viewWidth is refreshed in every onLayout and is the page step for scroll targets and fade
     * fractions; downX/downY are moved to the point where a drag is recognised, so drag offsets
     * start from zero there.
     */
    private int viewWidth = 0, downX, downY;// 视图宽度，手指按下时x,y坐标
    private boolean isScrolling = false;
    private Scroller scroller;
    /**
     * Replaced in initView by 30 dp in pixels; a released drag must exceed it to change page.
     */
    private int flipThreshold = 100;
    /**
     * Scroll X at the moment the current drag began; drag offsets and fade fractions are both
     * measured from it.
     */
    private int scrollStartX = 0;
    /*
     * 当前显示的子View下标；翻页后会把移出可视范围的View挪到另一端重复使用
     */
    private int currentIndex = 1;
    /**
     * Tag of the centre page; the scroll target after release is viewWidth × this value, so it
     * moves by one for each page turned.
     */
    private int currentTagIndex = 0;
    private FlowListener flowListener = null;
    private int touchSlop;
    /**
     * isDirectionDecided stays true for the rest of a gesture once handleMove has classified it;
     * isDragging is set only when that classification is horizontal and flipping that way is
     * allowed.
     */
    private boolean isDirectionDecided = false;
    private boolean isDragging = false;
    private boolean useAnimation = true; //默认是用动画的。

    public MyFlowViewHorizontal(Context context) {
        super(context);
        initView(context);
    }

    public MyFlowViewHorizontal(Context context, AttributeSet attributes) {
        super(context, attributes);
        initView(context);
    }

    /**
     * Optional ancestor whose interception is blocked from touch down until touch up, so it does
     * not take this view's horizontal drags.
     */
    private ViewGroup viewGroup = null;

    public void setViewGroup(ViewGroup viewGroup) { // 有些父控件，设置了touch事件,那就需要设置这个
        this.viewGroup = viewGroup;
    }

    private void initView(Context context) {
        this.mContext = context;
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        final ViewConfiguration configuration = ViewConfiguration
                .get(this.mContext);
        // Movement below the touch slop on an axis counts as no movement when classifying a
        // gesture.
        touchSlop = configuration.getScaledTouchSlop();
        // Orientation has no effect on placement, because onLayout positions every child from its
        // tag.
        setOrientation(LinearLayout.VERTICAL);
        flipThreshold = Util.dip2px(context, 30.0F);
    }

    /**
     * 添加页面
     */
    public void addPages(View preView, View nowView, View nextView) {
        // Every page fills the container; tags -1, 0 and 1 put the previous page one width left of
        // the origin and the next one width right.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        preView.setTag(Integer.valueOf(-1));
        nowView.setTag(Integer.valueOf(0));
        nextView.setTag(Integer.valueOf(1));
        addView(preView, layoutParams);
        addView(nowView, layoutParams);
        addView(nextView, layoutParams);
    }

    /**
     * 设置滑动监听
     */
    public void setMyFlowViewHorizontalListener(FlowListener flowListener) {
        this.flowListener = flowListener;
    }

    /**
     * 获取当前选中的View
     */
    public View getNowSelectView() {
        // snapToPage keeps the child order as previous, current, next, so fixed positions 0, 1 and
        // 2 are used by these getters.
        View view = getChildAt(1);
        return view;
    }

    /**
     * 获取当前选中的前一个View
     */
    public View getPreView() {
        View view = getChildAt(0);
        return view;
    }

    /**
     * 获取当前选中的后一个View
     */
    public View getNextView() {
        View view = getChildAt(2);
        return view;
    }

    /**
     * 设置是否可以滑动到最右边
     */
    public void setIsCanRightFlip(boolean isCanFlip) {
        this.canFlipRight = isCanFlip;
    }

    /**
     * 设置是否可以滑动到最左边
     */
    public void setIsCanLeftFlip(boolean isCanFlip) {
        this.canFlipLeft = isCanFlip;
    }

    /**
     * 是否使用滑动动画
     */
    public void setIsUseAnimationWhenScroll(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();

        // Each child is measured with the container's own specs, so every page gets the full width
        // rather than a share of it.
        for (int i = 0; i < childCount; i++)
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        View tempView = null;
        // Example with a width of 1080: tags -1, 0 and 1 give left edges -1080, 0 and 1080.
        this.viewWidth = this.getMeasuredWidth();
        int tagIndex;
        for (int i = 0; i < childCount; i++) {
            tempView = getChildAt(i);
            if (tempView.getVisibility() == View.GONE)
                continue;
            try {
                // A missing or non-numeric tag makes the parse throw, and such a child is placed
                // at page 0.
                tagIndex = Integer.valueOf(String.valueOf(tempView.getTag()));
            } catch (Exception e) {
                tagIndex = 0;
            }
            tempView.layout(viewWidth * tagIndex, 0, viewWidth
                    * (tagIndex + 1), tempView.getMeasuredHeight());
        }
    }

    private void onTouchDown(MotionEvent ev) {
        // Stops the given ancestor from intercepting the rest of the gesture; it is released again
        // on ACTION_UP.
        if (viewGroup != null)
            viewGroup.requestDisallowInterceptTouchEvent(true);

        downX = (int) ev.getX();
        downY = (int) ev.getY();
        isDirectionDecided = false;
        isDragging = false;
    }

    private boolean handleMove(MotionEvent ev) {
        // Tests only until a direction is chosen; every later move in the same gesture returns
        // false.
        if (!isDirectionDecided) {
            int moveX = (int) ev.getX();
            int moveY = (int) ev.getY();
            int dx = moveX - downX;
            int dy = moveY - downY;

            boolean isDragXAxis = false;

            // Example with a slop of 16: dx 5, dy 20 is vertical; dx 20, dy 5 is horizontal; dx
            // 40, dy 40 exceeds twice the slop on both axes and is also taken as a drag; dx 20, dy
            // 20 matches none and waits for more movement.
            boolean isVDrag = Math.abs(dy) > touchSlop && Math.abs(dx) < touchSlop;
            if (isVDrag) {// 是否是垂直滑动
                // A vertical gesture is settled without dragging, so it is left to the children.
                isDirectionDecided = true;
            } else {
                isDragXAxis = (Math.abs(dx) > touchSlop && Math.abs(dy) < touchSlop);
                boolean isDrag = (Math.abs(dx) > touchSlop * 2 && Math.abs(dy) > touchSlop * 2);
                if (isDragXAxis || isDrag) {
                    isDirectionDecided = true;
                    boolean canFlip = (dx > 0 && canFlipRight) || (dx < 0 && canFlipLeft);
                    if (canFlip) {
                        // Resetting the down point here keeps the page from jumping by the slop
                        // distance when dragging starts.
                        downX = moveX;
                        downY = moveY;
                        scrollStartX = getScrollX();
                        isDragging = true;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // While a settle animation is still running, no down point is recorded and nothing is
        // intercepted.
        if (scroller.isFinished()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(ev);
                    break;

                case MotionEvent.ACTION_MOVE:
                    intercept = handleMove(ev);
                    break;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true at the end keeps the remaining events of the gesture coming here.
        int action = event.getAction();
        float curX = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // Called again here because a gesture that no child consumed reaches onTouchEvent
                // directly, without passing through the intercept step.
                handleMove(event);
                if (isDragging) {
                    // 这里不使用一般的增量计算
                    int differX = (int) (curX - downX);
                    if (differX > 0 || differX < 0) {
                        scrollAndFade(scrollStartX - differX, 0);
                    } else {
                        scrollAndFade(scrollStartX, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (viewGroup != null)
                    viewGroup.requestDisallowInterceptTouchEvent(false);
                // 继续执行与取消相同的处理
            case MotionEvent.ACTION_CANCEL:
                // Only a recognised drag counts; a tap gives 0 and simply settles back on the
                // current page. Example, if 30 dp comes to 90 px: a 120 px drag right with
                // canFlipRight moves currentIndex from 1 to 0 and targets that child's tag.
                int differX = isDragging ? (int) (curX - this.downX) : 0;
                if (differX > flipThreshold && canFlipRight) { // 如果滑动距离足够大
                    // 且可以向右翻
                    if (currentIndex > 0)
                        currentIndex--;
                } else if (differX < -flipThreshold && canFlipLeft) { // 如果向左滑动距离足够大
                    // 且可以向左翻
                    if (currentIndex < (getChildCount() - 1))
                        currentIndex++;
                }
                // 执行到这里后，current变量必定对应当前应该显示的View了
                View tempView = getChildAt(currentIndex);
                try {
                    currentTagIndex = Integer.valueOf(String.valueOf(tempView
                            .getTag()));
                } catch (Exception e) {
                    // 解析失败时保留原来的页标
                } finally {
                    // Placed in finally so the settle starts even when the tag parse fails, then
                    // using the previous page tag.
                    smoothScrollTo(viewWidth * currentTagIndex, 0);
                }
                break;

        }
        return true;
    }

    private void smoothScrollTo(int scrollToX, int scrollToY) {
        if (getChildCount() == 0) {
            // 如果还没有个view在里面画画，就不需要滚动了
            setScrollingCacheEnabled(false);
            return;
        }
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = scrollToX - sx;
        int dy = scrollToY - sy;
        // Already at the target, so the page is settled at once and recycling still happens.
        if (dx == 0 && dy == 0) {
            snapToPage();
            return;
        }
        setScrollingCacheEnabled(true);
        // Tells computeScroll to call snapToPage once this animation finishes.
        isScrolling = true;
        final float cellWidth = (float) viewWidth;
        float pageDelta = (float) Math.abs(dx) / cellWidth;
        // Duration scales at 300 ms per page width, is capped at 300 and is raised to 100 below
        // 80: with width 1080, moving 540 takes 150 ms, and moving 200 gives 55, which becomes
        // 100.
        int duration = (int) (pageDelta * 300);

        duration = Math.min(duration, 300);
        if (duration < 80)
            duration = 100;
        scroller.startScroll(sx, sy, dx, dy, duration);
        invalidate();
    }

    private void setScrollingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.setDrawingCacheEnabled(enabled);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Called during drawing; each frame applies the next Scroller position through
        // scrollAndFade and invalidates to request another frame.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();

                if (oldX != x || oldY != y) {
                    scrollAndFade(x, y);

                }

                invalidate();
                return;
            }
        }

        // Runs only once after the animation ends, because snapToPage clears isScrolling.
        if (isScrolling) {
            snapToPage();
        }
    }

    /**
     * 用于滑动过程中的Fade效果
     */
    private void scrollAndFade(int x, int y) {
        super.scrollTo(x, y);
        if (!useAnimation)
            return;
        // Fraction of a page moved from the drag start: with width 1080 and 270 px moved, the
        // centre page gets alpha 0.75 and the incoming page 0.25.
        float pageDelta = (float) Math.abs((x - scrollStartX))
                / (float) viewWidth;
        // Moving toward larger X fades in the next child; any other move fades in the previous
        // child.
        if (x > scrollStartX) {
            setPreViewAlpha(getNowSelectView(), 1f - pageDelta);
            setNextViewAlpha(getNextView(), pageDelta);
        } else {
            setPreViewAlpha(getNowSelectView(), 1f - pageDelta);
            setNextViewAlpha(getPreView(), pageDelta);
        }
    }

    /**
     * Last alpha applied by setPreViewAlpha and setNextViewAlpha respectively, whichever view was
     * passed in.
     */
    private float leftAlpha = 1.0f, rightAlpha = 1.0f;

    private void setPreViewAlpha(View view, float alpha) {
        // Alpha never drops below 0.1, and a value equal to the last one this method applied is
        // skipped.
        if (alpha < 0.1)
            alpha = 0.1f;
        if (leftAlpha != alpha) {
            leftAlpha = alpha;
        } else { // 如果透明度没有改变，就不需要再改变
            return;
        }
        // View.setAlpha exists only from API level 11, so older devices get no fade.
        if (Build.VERSION.SDK_INT >= 11)
            view.setAlpha(alpha);
    }

    private void setNextViewAlpha(View view, float alpha) {
        if (alpha < 0.1)
            alpha = 0.1f;
        if (rightAlpha != alpha) {
            rightAlpha = alpha;
        } else { // 如果透明度没有改变，就不需要再改变
            return;
        }

        if (Build.VERSION.SDK_INT >= 11)
            view.setAlpha(alpha);
    }

    private void snapToPage() {
        isScrolling = false;
        if (getChildCount() < 3) // 小于3个View不能充分利用滑动的机制.
            return;
        if (currentIndex == 0) { // 移到左边，则把最右边的View移到最左边
            View view = getChildAt(2);
            removeView(view);
            // Example: settled on tag -1, the old next child is retagged -2 and put first, giving
            // tags -2, -1, 0 with the centre back at position 1.
            view.setTag(Integer.valueOf(currentTagIndex - 1));
            addView(view, 0);
            currentIndex = 1;
            if (flowListener != null)
                flowListener.onPageChanged(false);
        } else if (currentIndex == 2) {// 移到右边，则把最左边的View移到最右边
            View view = getChildAt(0);
            removeView(view);
            // Example: settled on tag 1, the old previous child becomes tag 2 and goes last,
            // giving tags 0, 1, 2.
            view.setTag(Integer.valueOf(currentTagIndex + 1));
            addView(view);
            currentIndex = 1;
            if (flowListener != null)
                flowListener.onPageChanged(true);
        } else if (currentIndex == 1) {
        }

        // Restores full opacity on the new centre child after the fade.
        if (useAnimation)
            setPreViewAlpha(getNowSelectView(), 1f);
    }
}
