/*
 * Adds pull-up loading to a swipe-to-refresh layout that wraps a ListView. On the first layout
 * that finds a ListView as child zero, it attaches a footer and makes itself the list's scroll
 * listener. The scroll callbacks track whether the list end is visible. Touch dispatch arms
 * loading when the finger moves more than 150 dp upward at the bottom, then calls the
 * OnLoadListener on release. The footer text and progress are set here, and setFootViewContent is
 * public so callers can update them too.
 */
package com.galnovex.email.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.email.R;
import com.galnovex.email.utils.EmailTools;

public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	private ListView mListView;

	private OnLoadListener mOnLoadListener;

	// 滑动到最下面时的上拉操作
	private View mListViewFooter;
	/**
	 * This is only read by isPullUp.
	 */
	private int mTouchSlop;
	private int mYDown;
	private int mLastY;
	private boolean isBottom;
	/**
	 * This flag is armed by an upward drag past the threshold at the bottom. Release fires a load
	 * only while it is set, and scrolling away from the bottom clears it.
	 */
	private boolean isDistance = false;
	// 加载更多
	private TextView pull_to_refresh_loadmore_text;
	private ProgressBar pull_to_refresh_load_progress;
	private boolean loadMoreEnabled = true;

	/**
	 * @param context
	 */
	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The footer has no parent yet. It is attached to the list in getListView.
		mListViewFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
		mListViewFooter.setEnabled(false);
		pull_to_refresh_loadmore_text = (TextView) mListViewFooter.findViewById(R.id.pull_to_refresh_loadmore_text);
		pull_to_refresh_load_progress = (ProgressBar) mListViewFooter.findViewById(R.id.pull_to_refresh_load_progress);

		setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

	}

	/**
	 * @param context
	 */
	public RefreshLayout(Context context) {
		this(context, null);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The lookup repeats on each layout until a ListView is found, so the footer is added only
		// once.
		if (mListView == null) {
			getListView();
		}
	}

	private void getListView() {
		int childs = getChildCount();
		if (childs > 0) {
			View childView = getChildAt(0);
			// Only child zero is checked. Any other first child leaves pull-up loading inactive.
			if (childView instanceof ListView) {
				mListView = (ListView) childView;
				// 设置滚动监听器给ListView, 使得滚动的情况下也可以自动加载更多，必须要调用，否则不起作用
				mListView.addFooterView(mListViewFooter);
				mListView.setOnScrollListener(this);
			}
		}
	}
	/**设置是否需要加载更多*/
	public void setLoadMoreEnabled(boolean loadMoreEnabled){
		this.loadMoreEnabled = loadMoreEnabled;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN :
				// Raw screen coordinates are used, so the drag distance does not depend on list
				// scrolling.
				mYDown = (int) ev.getRawY();
				break;

			case MotionEvent.ACTION_MOVE :
				mLastY = (int) ev.getRawY();
				// The upward distance is down-Y minus current-Y. For example, going down at 1200
				// and moving to 850 gives 350 px, which arms loading only if dip2px(150) returns
				// less than that.
				if (loadMoreEnabled && (mYDown - mLastY) > EmailTools.dip2px(getContext(),150) && isBottom) {
					setFootViewContent(false, "释放即可加载");
					isDistance = true;
				}
				break;

			case MotionEvent.ACTION_UP :
				mLastY = (int) ev.getRawY();
				// The distance is checked again at release, so dragging back below the threshold
				// before lifting cancels the load.
				if (loadMoreEnabled && (mYDown - mLastY) > EmailTools.dip2px(getContext(),150) && isDistance) {
					setFootViewContent(true, "加载中...");
					loadData();
					isDistance = false;
				}
				break;
			default :
				break;
		}
		// Every event still goes to the superclass, so the pull-down refresh keeps working
		// alongside this logic.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isPullUp() {
		// This is true once the upward movement since the last down is at least the system touch
		// slop.
		return (mYDown - mLastY) >= mTouchSlop;
	}

	/**
	 * 开始加载更多数据
	 */

	private void loadData() {
		if (mOnLoadListener != null) {
			mOnLoadListener.onLoad();
		}
	}
	public void setFootViewContent(boolean progressVisble,String loadMoreString) {
		pull_to_refresh_load_progress.setVisibility(progressVisble ? View.VISIBLE :View.INVISIBLE);
		pull_to_refresh_loadmore_text.setText(loadMoreString);
	}
	/**
	 * 加载更多的监听器
	 */
	public interface OnLoadListener {
		public void onLoad();
	}

	/**
	 * 设置加载更多的监听器
	 * 
	 * @param loadListener
	 */
	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
	 * int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling settles at the bottom, the footer resets to its idle prompt. Any other
		// state disarms a pending load.
		if (loadMoreEnabled && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
			setFootViewContent(false, "上拉加载更多");
		} else {
			isDistance = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Total includes the footer, so this holds once the footer's position is visible. For
		// example, first 10 plus 5 visible equals a total of 15. An empty list (0 + 0 == 0) also
		// counts as bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isBottom = true;
		} else {
			isBottom = false;
			isDistance = false;
		}

	}
}
