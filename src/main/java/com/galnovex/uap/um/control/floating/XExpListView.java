package com.galnovex.uap.um.control.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galnovex.uap.um.control.list.XListPull;
import com.galnovex.uap.um.control.list.XListViewFooter;
import com.galnovex.uap.um.control.list.XListViewHeader;
import com.galnovex.uap.um.util.ResourceUtil;

/**
 * The grouped (expandable) list with the same pull-to-refresh and pull-to-load-more as XListView.
 */
public class XExpListView extends FloatingExpandableBaseListView implements AbsListView.OnScrollListener {
	/**
	 * Told when the user pulls to refresh or to load more.
	 */
	public interface IXListViewListener extends XListPull.Listener {
	}

	protected XListViewHeader mHeaderView;
	protected XListViewFooter mFooterView;
	private final XListPull pull;
	private boolean footerAdded;
	private AbsListView.OnScrollListener scrollListener;

	public XExpListView(Context context) {
		this(context, null);
	}

	public XExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new XListViewHeader(context);
		mFooterView = new XListViewFooter(context);
		addHeaderView(mHeaderView);
		pull = new XListPull(this, mHeaderView, mFooterView);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null && scrollListener != this) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null && scrollListener != this) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pull.onTouch(ev) || super.onTouchEvent(ev);
	}

	public void setXListViewListener(IXListViewListener listener) {
		pull.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pull.pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		pull.stopRefresh();
	}

	public void stopLoadMore() {
		pull.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		TextView view = (TextView) mHeaderView.findViewById(ResourceUtil.getId(getContext(), "xlistview_header_time"));
		if (view != null) {
			view.setText(time);
		}
	}

	public void setFooterText(String text) {
		mFooterView.setNormal(text);
	}
}
