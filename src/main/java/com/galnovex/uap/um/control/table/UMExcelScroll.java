package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical scroller of table rows that keeps a partner scroller (the fixed columns, or the
 * content beside them) at the same scroll position, and tells its listener when a scroll pulls
 * past the end of the rows.
 */
public class UMExcelScroll extends ScrollView {
	/**
	 * Told of each scroll; isAdd is true when the scroll reached the end of the rows.
	 */
	public interface OnScrollListener {
		void onScroll(UMExcelScroll view, boolean isAdd);
	}

	protected VSTable mView = null;
	private OnScrollListener onScrollListener = null;

	public UMExcelScroll(Context context) {
		super(context);
	}

	public void setScrollView(VSTable view) {
		mView = view;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mView != null && mView.getScrollY() != t) {
			mView.scrollTo(mView.getScrollX(), t);
		}
		if (onScrollListener != null) {
			boolean atEnd = getChildCount() > 0 && t > oldt && t + getHeight() >= getChildAt(0).getHeight();
			onScrollListener.onScroll(this, atEnd);
		}
	}
}
