/*
 * A horizontally scrolling table made of a header table stacked above a content table inside one
 * vertical layout. Column-wide calls go to both parts so that their columns stay aligned. Row
 * calls compare the row index with headRow: lower rows go to the header, and the others go to the
 * content with the index shifted down by headRow. addRow fills the header until it holds headRow
 * rows and then sends later rows to the content.
 */
package com.galnovex.uap.um.control.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;

import org.json.JSONObject;

public class HSTable extends HorizontalScrollView implements ITable {
	LinearLayout mRoot = null;
	UMTableLayout mHeader = null;
	VSTable mContent = null;
	/**
	 * Number of leading rows kept in the header; it is set after init, which does not read it.
	 */
	int headRow = 0;

	public HSTable(Context context, int headRow, int maxRow, int maxColumn) {
		super(context);
		this.init(context, maxRow, maxColumn);
		this.headRow = headRow;
	}

	public void setHeadRow(int headRow) {
		this.headRow = headRow;
	}

	@SuppressLint("NewApi")
	private void init(Context context, int maxRow, int maxColumn) {
		// Hides the scrollbar and overscroll; OVER_SCROLL_NEVER needs API 9, hence the version
		// check.
		this.setHorizontalScrollBarEnabled(false);
		super.setVerticalFadingEdgeEnabled(false);
		if (Build.VERSION.SDK_INT >= 9) {
			this.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		}

		// A HorizontalScrollView hosts a single direct child, so the header and content are
		// wrapped in this one layout; wrap_content lets it grow wider than the screen.
		this.mRoot = new LinearLayout(context);
		this.mRoot.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.mRoot.setOrientation(LinearLayout.VERTICAL);

		this.mHeader = new UMTableLayout(context, maxRow, maxColumn);
		this.mHeader.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.mHeader.setPosition(TablePosition.Header);
		this.mRoot.addView(this.mHeader);

		this.mContent = new VSTable(context, maxRow, maxColumn);
		this.mContent.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.mContent.setPosition(TablePosition.Content);
		this.mRoot.addView(this.mContent);

		this.addView(this.mRoot);
	}

	/**
	 * Exceptions during scroll handling are printed, and the touch is then reported as not handled
	 * (false).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = false;
		try {
			res = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public void setColumn(int column) {
		this.mHeader.setColumn(column);
		this.mContent.setColumn(column);
	}

	@Override
	public void setColumnWidth(int column, int width) {
		this.mHeader.setColumnWidth(column, width);
		this.mContent.setColumnWidth(column, width);
	}

	@Override
	public void addRow() {
		// Where a new row goes depends on how many rows the header already has: with headRow 2,
		// the first two calls fill the header and the third goes to the content.
		int row = this.mHeader.getRowCount();
		if (row < this.headRow) {
			this.mHeader.addRow();
		} else {
			this.mContent.addRow();
		}
	}

	@Override
	public void addRow(JSONObject data, int columns) {
		int row = this.mHeader.getRowCount();
		if (row < this.headRow) {
			this.mHeader.addRow(data, columns);
		} else {
			this.mContent.addRow(data, columns);
		}
	}

	@Override
	public void setRowHeight(int row, int height) {
		// With headRow 2, row 5 sets the height of content row 3.
		if (row < this.headRow) {
			this.mHeader.setRowHeight(row, height);
		} else {
			this.mContent.setRowHeight(row - this.headRow, height);
		}
	}

	@Override
	public void setCellValue(int row, int cell, String value) {
		if (cell < this.headRow) {
			this.mHeader.setCellValue(row, cell, value);
		} else {
			this.mContent.setCellValue(row, cell - this.headRow, value);
		}
	}

	@Override
	public void merge(int row, int cell, int count) {
		if (cell < this.headRow) {
			this.mHeader.merge(row, cell, count);
		} else {
			this.mContent.merge(row, cell - this.headRow, count);
		}
	}

	public VSTable getContentView() {
		return this.mContent;
	}

	@Override
	public View getRootView() {
		return this.mRoot;
	}

	@Override
	public int getRowCount() {
		int count = 0;
		// The total is the header's row count plus the content's.
		count += this.mHeader.getRowCount();
		count += this.mContent.getRowCount();
		return count;
	}

	@Override
	public int getColumnCount() {
		// Read from the content part alone; setColumn keeps both parts in step.
		return this.mContent.getColumnCount();
	}

	@Override
	public void setColumnProperty(int column, String name, String property) {
		this.mHeader.setColumnProperty(column, name, property);
		this.mContent.setColumnProperty(column, name, property);
	}

	@Override
	public void setRowProperty(int row, String name, String property) {
		if (row < this.headRow) {
			this.mHeader.setRowProperty(row, name, property);
		} else {
			this.mContent.setRowProperty(row - this.headRow, name, property);
		}
	}

	@Override
	public void setCellProperty(int row, int cell, String name, String property) {
		if (cell < this.headRow) {
			this.mHeader.setCellProperty(row, cell, name, property);
		} else {
			this.mContent.setCellProperty(row, cell - this.headRow, name,
					property);
		}
	}

	/**
	 * Refresh callbacks are attached only to the content part.
	 */
	public void setOnRefresh(OnEventListener listener) {
		this.mContent.setOnRefresh(listener);
	}

	public void closeRefreshInfo() {
		this.mContent.closeRefreshInfo();
	}

	@Override
	public void clearRows() {
		// Both parts are cleared, so addRow refills the header first afterwards.
		this.mHeader.clearRows();
		this.mContent.clearRows();
	}

	@Override
	public void setDefaultColumnWidth(int width) {
		this.mHeader.setDefaultColumnWidth(width);
		this.mContent.setDefaultColumnWidth(width);
	}

	@Override
	public void setDefaultRowHeight(int height) {
		this.mHeader.setDefaultRowHeight(height);
		this.mContent.setDefaultRowHeight(height);
	}
}
