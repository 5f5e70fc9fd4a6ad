/*
 * Builds a spreadsheet-like table from three parts: mTitle holds the header rows of the fixed
 * columns, mFixed holds the body rows of the fixed columns (both stacked in mLeft), and mRight
 * holds every row of the remaining columns. A ListView card mode can replace the table. Public
 * calls take whole-table coordinates, and tableInfo's column, fixed-column and header-row counts
 * route them to one part and shift them into its local indices. The style is static and shared by
 * every table. Counts should be set before setup, and header rows must be added first, because
 * addRow fills mTitle until it holds as many rows as the header count.
 */
package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.control.table.style.ITableStyle;
import com.galnovex.uap.um.control.table.style.StyleFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TableBase extends LinearLayout  implements ITable,UMControl
{
	public final static String HEADER="-header";
	public final static String FIXED="-fixed";
	public final static String CONTENT="-content";
	/**
	 * These two fields belong to each TableBase instance, so every table keeps its own views.
	 */
	protected HSTable mRight=null;
	/**
	 * Body rows of the fixed columns; init pairs it through setScrollView with mRight's content
	 * view, in both directions.
	 */
	protected VSTable mFixed=null;
	/**
	 * Header rows of the fixed columns, placed above mFixed inside mLeft.
	 */
	protected UMTableLayout mTitle=null;	
	/**
	 * Vertical column holding mTitle over mFixed, laid out to the left of mRight.
	 */
	protected LinearLayout mLeft=null;
	
	/**
	 * Card list shown only by switchToCard; it starts hidden.
	 */
	protected ListView cardView = null;
	/**
	 * Receives header rows as its title and body rows as items from addRow(JSONObject, int).
	 */
	protected CardAdapter cardbinder = null;
	/**
	 * Holds the total column, fixed column and header row counts that every routing method below
	 * reads.
	 */
	protected TableInfo tableInfo = null;
	/**
	 * Static, so setStyle changes the style for every table and every UMTableLayout that calls
	 * getStyle.
	 */
	private static ITableStyle style = null;
	
	/**
	 * 获取样式
	 * @return
	 */
	public static ITableStyle getStyle()
	{
		// Created lazily on first use, so setStyle(null) makes the next call build the default
		// again.
		if(style == null)
			style = StyleFactory.getStyle("default");	// 默认自定义样式
		return style;
	}
	
	/**
	 * 设置样式
	 * @param sty
	 */
	public static void setStyle(ITableStyle sty)
	{
		style = sty;
	}
	
	public void closeRefreshInfo(){
		mFixed.closeRefreshInfo();
		mRight.closeRefreshInfo();
	}
	
	public void removeTableRefreshEvent() {
		mFixed.setOnRefresh(null);
		mRight.setOnRefresh(null);
	}
	
	/**
	 * switchToTable and switchToCard toggle the same four views against cardView, so only one mode
	 * is visible at a time.
	 */
	public void switchToTable()
	{
		mLeft.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mFixed.setVisibility(View.VISIBLE);
		mRight.setVisibility(View.VISIBLE);
		cardView.setVisibility(View.GONE);
	}
	
	public void switchToCard()
	{
		mLeft.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		mFixed.setVisibility(View.GONE);
		mRight.setVisibility(View.GONE);
		cardView.setVisibility(View.VISIBLE);
	}
	
	public TableBase(Context context) {
		super(context);
		// tableInfo must exist before init, which reads its column width, row height and header
		// row.
		tableInfo = new TableInfo();
		init(context);
	}
	
	/**
	 * Header rows as JSON, indexed by header row number and handed to cardbinder as its title.
	 */
	private JSONArray cardHeader = new JSONArray(); 
	private void init(Context context)
	{		
		// Horizontal, so mLeft, mRight and cardView sit side by side.
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		mLeft=new LinearLayout(context);
		mLeft.setOrientation(LinearLayout.VERTICAL);
		mLeft.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		mTitle=new UMTableLayout(context, tableInfo.getColumnWidth(), tableInfo.getRowHeight());
		
		mTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		mTitle.setPosition(TablePosition.Title);
		mLeft.addView(mTitle);
		
		mFixed=new VSTable(context, tableInfo.getColumnWidth(), tableInfo.getRowHeight());;
		mFixed.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		mFixed.setPosition(TablePosition.Fixed);
		mLeft.addView(mFixed);
		
		addView(mLeft);
		
		mRight = new HSTable(context,tableInfo.getHeaderRow(), tableInfo.getColumnWidth(), tableInfo.getRowHeight());
		mRight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(mRight);

		mFixed.setScrollView(mRight.getContentView());
		mRight.getContentView().setScrollView(mFixed);
		cardView = new ListView(context);
		cardView.setVisibility(View.GONE);
		cardView.setBackgroundColor(Color.parseColor("#E2E2E2"));
		addView(cardView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		cardbinder = new CardAdapter(getContext());
		cardView.setAdapter(cardbinder);
	}

	public void setHeadRow(int row)
	{
		tableInfo.setHeaderRow(row);
		// mTitle is not told the header count; addRow reads it from tableInfo instead.
		mRight.setHeadRow(row);
	}
	
	@Override
	public void setColumn(int col)
	{
		// Total column count; the scrolling part gets the remainder, e.g. 10 columns with 2 fixed
		// gives mRight 8 and mFixed and mTitle 2 each.
		tableInfo.setColumn(col);
		mRight.setColumn(col-tableInfo.getFixedColumn());
		mFixed.setColumn(tableInfo.getFixedColumn());
		mTitle.setColumn(tableInfo.getFixedColumn());
	}
	
	/**
	 * 设置固定列数
	 * 
	 * @param col
	 */
	protected void setFixedColumn(int col)
	{
		tableInfo.setFixedColumn(col);	// 重新设置固定列数
		// Recomputes the split from the stored total, so setColumn can come before or after this
		// call.
		mRight.setColumn(tableInfo.getColumn()-tableInfo.getFixedColumn());
		mFixed.setColumn(tableInfo.getFixedColumn());
		mTitle.setColumn(tableInfo.getFixedColumn());
	}

	@Override
	public void setColumnWidth(int index, int width)
	{
		// A fixed column is resized in both mFixed and mTitle to keep header and body aligned;
		// otherwise the index is shifted, e.g. index 3 with 2 fixed becomes mRight column 1.
		if(index < tableInfo.getFixedColumn())
		{
		    mFixed.setColumnWidth(index, width);
		    mTitle.setColumnWidth(index, width);
		}
		else
			mRight.setColumnWidth(index-tableInfo.getFixedColumn(),  width);
	}

	@Override
	public void addRow()
	{
		// 添加表头
		if(mTitle.getRowCount()< tableInfo.getHeaderRow())
			mTitle.addRow();
		else
			mFixed.addRow();
		// Every row, header or body, also gets a row in mRight, so mRight's row count is the
		// table's total.
		mRight.addRow();
	}

	@Override
	public void addRow(JSONObject data, int startColumn) {
		// Left parts read keys from startColumn on, mRight from the fixed count on; with 2 fixed
		// columns, keys "2", "3", … fill mRight. A JSONException is printed and the row is still
		// added.
		if(mTitle.getRowCount() < tableInfo.getHeaderRow())
		{
			try {
				cardHeader.put(mTitle.getRowCount(), data);
				cardbinder.setTitle(cardHeader);
				cardbinder.setColumnCount(tableInfo.getColumn());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTitle.addRow(data, startColumn);
		}else
		{
			mFixed.addRow(data,startColumn);
			cardbinder.addItem(data);
		}
		mRight.addRow(data,tableInfo.getFixedColumn());
	}
	
	public void addRow(JSONObject data){
		this.addRow(data, 0);
	}
	
	@Override
	public void setRowHeight(int index, int height)
	{
		// mRight takes the whole-table row index; only the left side is split, e.g. header count 1
		// and index 3 give mFixed row 2.
		mRight.setRowHeight(index, height);
		if(index < tableInfo.getHeaderRow())
			mTitle.setRowHeight(index, height);
		else
			mFixed.setRowHeight(index-tableInfo.getHeaderRow(), height);
	}
	
	@Override
	public void setCellValue(int col, int row, String value)
	{
		// With 2 fixed columns and 1 header row, (1,4) goes to mFixed (1,3), while (5,4) goes to
		// mRight (3,4) with the row unshifted.
		if(col < tableInfo.getFixedColumn())
		{
			if(row < tableInfo.getHeaderRow())
				mTitle.setCellValue(col, row, value);
			else
				mFixed.setCellValue(col, row-tableInfo.getHeaderRow(), value);
		}
		else
			mRight.setCellValue(col-tableInfo.getFixedColumn(), row, value);
	}
	
	@Override
	public void merge(int col, int row, int span)
	{
		if(col < tableInfo.getFixedColumn())
		{
			if(row < tableInfo.getHeaderRow())
			{
				mTitle.merge(col, row, span);
			}
			else
				mFixed.merge(col, row-tableInfo.getHeaderRow(), span);
		}
		else
			mRight.merge(col-tableInfo.getFixedColumn(),  row, span);
	}
	
	@Override
	public void setup()
	{
		// Reapplies the splits from tableInfo, then lets the shared style initialise the whole
		// table, so the counts must be final before calling it.
		mFixed.setColumn(tableInfo.getFixedColumn());	// 固定列设置
		mTitle.setColumn(tableInfo.getFixedColumn());	// 标题列设置
		int rcol = tableInfo.getColumn()-tableInfo.getFixedColumn();
		mRight.setColumn(rcol);
		mRight.setHeadRow(tableInfo.getHeaderRow());
		getStyle().init(this);
	}

	@Override
	public int getRowCount()
	{
		// Taken from mRight because it holds both header and body rows.
		return mRight.getRowCount();
	}

	@Override
	public int getColumnCount()
	{
		return tableInfo.getColumn();
	}

	@Override
	public void setColumnProperty(int col, String key, String value)
	{
		if(col < tableInfo.getFixedColumn())
		{
			mFixed.setColumnProperty(col,key, value);
			mTitle.setColumnProperty(col, key, value);	// 标题列设置
		}
		else
			mRight.setColumnProperty(col-tableInfo.getFixedColumn(), key, value);
	}

	@Override
	public void setRowProperty(int row, String key, String value)
	{
		if(row < tableInfo.getHeaderRow())
			mTitle.setRowProperty(row, key, value);
		else
			mFixed.setRowProperty(row-tableInfo.getHeaderRow(),key, value);
		// mRight always gets the row property, whichever left part got it.
		mRight.setRowProperty(row, key, value);
	}

	@Override
	public void setCellProperty(int col, int row, String key, String value)
	{
		if(col < tableInfo.getFixedColumn())
		{
			if(row < tableInfo.getHeaderRow())
				mTitle.setCellProperty(col, row, key, value);
			else
				mFixed.setCellProperty(col, row-tableInfo.getHeaderRow(), key, value);
		}
		else
			mRight.setCellProperty(col-tableInfo.getFixedColumn(),  row, key, value);
	}
	
	@Override
	public void clearRows()
	{
		// Only the three table parts are emptied; cardbinder and cardHeader keep their contents.
		mFixed.clearRows();
		mTitle.clearRows();
		mRight.clearRows();
	}

	@Override
	public void setDefaultColumnWidth(int w)
	{
		// For mFixed and mTitle the new default sizes only rows added afterwards; existing cells
		// keep their size.
		mFixed.setDefaultColumnWidth(w);
		mTitle.setDefaultColumnWidth(w);
		mRight.setDefaultColumnWidth(w);
	}

	@Override
	public void setDefaultRowHeight(int h)
	{
		mFixed.setDefaultRowHeight(h);
		mTitle.setDefaultRowHeight(h);
		mRight.setDefaultRowHeight(h);
	}
}
