/*
 * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
 * them, so all rows are laid out at once.
 */
package com.selrivo.youpu.app.checking.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {

	/**
	 * Computes the height only once, so it must be called again after the adapter's data changes.
	 * With no adapter it returns without touching the layout.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null)
			return;

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listviewItem = listAdapter.getView(i, null, listView);
			// Passing 0, 0 gives UNSPECIFIED measure specs, so each row reports its natural
			// height. Every row is built fresh with no recycled view.
			listviewItem.measure(0, 0);
			totalHeight += listviewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example, 3 rows of 100 px with 2 px
		// dividers give 300 + 2 × 2 = 304, and an empty adapter gives 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
