package com.galnovex.uap.um.control.list;

import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * The pull-to-refresh and pull-to-load-more behaviour that XListView and XExpListView share: a
 * pull down at the top opens the header, and released past its height starts a refresh; a pull up
 * at the end opens the footer and, released far enough, loads more.
 */
public final class XListPull {
	/** How much of a finger move the header or footer follows. */
	private static final float OFFSET_RADIO = 1.8f;
	/** Footer pull (px) past which a release loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	public interface Listener {
		void onRefresh();

		void onLoadMore();
	}

	private final AbsListView list;
	private final XListViewHeader header;
	private final XListViewFooter footer;
	public Listener listener;
	public boolean pullRefreshEnable = true;
	public boolean pullLoadEnable = true;
	public boolean refreshing;
	public boolean loading;
	private float lastY = -1;
	/** The header's visible height as last set (its laid-out height lags a layout pass behind). */
	private int headerVisible;

	public XListPull(AbsListView list, XListViewHeader header, XListViewFooter footer) {
		this.list = list;
		this.header = header;
		this.footer = footer;
	}

	/** Pull (px) past which a release refreshes: the header's 60dp. */
	private int headerHeight() {
		return (int) (60 * list.getResources().getDisplayMetrics().density);
	}

	private void setHeaderVisible(int height) {
		headerVisible = Math.max(0, height);
		header.setVisiableHeight(headerVisible);
	}

	private boolean atTop() {
		return list.getFirstVisiblePosition() == 0;
	}

	private boolean atEnd() {
		ListAdapter adapter = list.getAdapter();
		return adapter != null && list.getLastVisiblePosition() >= adapter.getCount() - 1;
	}

	/** Returns true when the move was taken by the header or the footer. */
	public boolean onTouch(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			return false;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && atTop() && (headerVisible > 0 || deltaY > 0)) {
				setHeaderVisible((int) (headerVisible + deltaY / OFFSET_RADIO));
				header.setState(headerVisible > headerHeight() ? XListViewHeader.STATE_READY
						: XListViewHeader.STATE_NORMAL);
				return true;
			}
			if (pullLoadEnable && !loading && atEnd() && (footer.getBottomMargin() > 0 || deltaY < 0)) {
				int margin = (int) (footer.getBottomMargin() - deltaY / OFFSET_RADIO);
				footer.setBottomMargin(margin);
				footer.setState(margin > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
				return true;
			}
			return false;
		default:
			lastY = -1;
			if (headerVisible > 0) {
				if (pullRefreshEnable && !refreshing && headerVisible > headerHeight()) {
					startRefresh();
				} else if (!refreshing) {
					setHeaderVisible(0);
				}
			}
			if (footer.getBottomMargin() > 0) {
				if (pullLoadEnable && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				footer.setBottomMargin(0);
			}
			return false;
		}
	}

	public void startRefresh() {
		refreshing = true;
		header.setState(XListViewHeader.STATE_REFRESHING);
		setHeaderVisible(headerHeight());
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void startLoadMore() {
		loading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			header.setState(XListViewHeader.STATE_NORMAL);
			setHeaderVisible(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			loading = false;
			footer.show();
			footer.setState(XListViewFooter.STATE_NORMAL);
		} else {
			footer.hide();
		}
	}
}
