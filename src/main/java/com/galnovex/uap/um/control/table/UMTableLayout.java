/*
 * A TableLayout that builds rows of cells itself and tracks them in two maps: cells keyed
 * "col_row" and rows keyed by row number. Lookups use these maps, not the view hierarchy. Each new
 * row gets cols cells of the current default size, styled by the shared TableBase style for this
 * table's position. setColumn and the default-size setters affect only rows added afterwards.
 * getRowCount is the size of the rows map, so each new row takes that size as its index.
 */
package com.galnovex.uap.um.control.table;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.log.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 表格
 */
public class UMTableLayout extends TableLayout implements ITable
{	
	/**
	 * The constructor casts the context to Activity, so any other context throws
	 * ClassCastException.
	 */
	private Activity ctx = null;
	private int mWidth = 10;
	private int mHeight = 10;
	HashMap<String,TableCell> cells=new HashMap<String,TableCell>();
	HashMap<String,TableRow> rows=new HashMap<String,TableRow>();
	private TablePosition position = TablePosition.Content; 
	
	public TablePosition getPosition() {
		return position;
	}

	public void setPosition(TablePosition pos) {
		position = pos;
		// 按位置设置边框
		TableBase.getStyle().buildTableStyle(position, this);
	}

	public UMTableLayout(Context context,int tableWidth,int tableHeight) 
	{
		super(context);
		ctx = (Activity)context;
		mWidth = tableWidth;
		mHeight = tableHeight;
	}
	
	/**
	 * Three columns until setColumn is called.
	 */
	private int cols = 3;

	@Override
	public void setColumn(int col)
	{
		cols = col;
	}
	
	@Override
	public void setColumnWidth(int index,int w)
	{
		// Only the cell in row 0 is resized, so at least one row must exist or the lookup yields
		// null.
		TableCell cell = cells.get(index+"_0");
		int h = cell.getLayoutParams().height;
		cell.setLayoutParams(new TableRow.LayoutParams(w,h));
	}
	
	public void addRow()
	{
		// 设置表格的行、列
		int row = this.getRowCount();	// 获取当前行数
		int i=0;
		TableRow mRow=new TableRow(this.ctx);
		mRow.setBackgroundColor(Color.TRANSPARENT);	// 透明色
		mRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		for(i=0;i<cols;i++)
		{
			String key = createKey(i,row);
			TableCell c =new TableCell(ctx);
			c.setLayoutParams(new TableRow.LayoutParams(mWidth,mHeight));
			c = TableBase.getStyle().buildStyle(getPosition(), c, row, i, row, cols);
			cells.put(key, c);
			mRow.addView(c);
		}
		rows.put(row+"", mRow);
		this.addView(mRow);
	}
	
	@Override
	public void addRow(JSONObject obj,int startCol)
	{
		if(obj== null) // 延后创建行
		{ 
			// Null data becomes an empty object, giving a row of empty cells.
			addRow(new JSONObject(), startCol);	// 添加空行
			return;
		}
		int row = this.getRowCount();	// 获取当前行数
		int i=0;
		TableRow mRow = new TableRow(ctx);
		TableRow mRow2 = TableBase.getStyle().buildTableRowStyle(getPosition(), mRow, row);

		for(i=0;i < cols;i++)
		{
			String key = createKey(i,row);
			TableCell c=new TableCell(ctx);
			c.setLayoutParams(new TableRow.LayoutParams(mWidth,LayoutParams.MATCH_PARENT));
			// Column i shows key i+startCol, so with startCol 2 the first cell shows key "2";
			// missing keys give empty text.
			c.setText(obj.optString(i+startCol+""));//JSONObject当做列的 ['1','亚洲']
			c = TableBase.getStyle().buildStyle(getPosition(), c, row, i, row, cols);
			cells.put(key,c);
			if(i == 0)	// 固定列第一列加一空View
			{
				// A 1-pixel spacer goes before column 0, copying its background on API 16 and
				// later, so the row holds cols+1 children.
				LinearLayout v = new LinearLayout(ctx);
				if(android.os.Build.VERSION.SDK_INT >= 16)
					v.setBackgroundDrawable(c.getBackground());
				mRow2.addView(v,1,mHeight);
			}
			mRow2.addView(c);
		}
		rows.put(row+"", mRow2);
		this.addView(mRow2,LayoutParams.MATCH_PARENT, mHeight);
	}
	
	@Override
	public void setRowHeight(int index,int h)
	{
		// Only the column 0 cell of that row gets the new height.
		TableCell cell = cells.get("0_"+index);
		cell.setLayoutParams(new TableRow.LayoutParams(cell.getLayoutParams().width,h));
	}
	
	@Override
	public void setCellValue(int col, int row, String text)
	{
		String key = createKey(col,row);
		TableCell cell = cells.get(key);
		if(cell != null)
			cell.setText(text);
		else
			Log.v("tableLayout", "index of");
	}
	
	@Override
	public void merge(int col, int row, int span)
	{
		String key = createKey(col,row);
		TableCell cell = cells.get(key);
		if(cell != null)
		{
			TableRow r = rows.get(""+row);
			if(r == null) return;
			TableRow.LayoutParams params = (TableRow.LayoutParams) cell.getLayoutParams();
			// The next span-1 cells leave the row view but stay in cells, so later setters still
			// reach them; e.g. col 1 with span 3 removes columns 2 and 3.
			params.span = span;
			TableCell cell2 = null;
			for(int i=1;i<span;i++)
			{
				key = createKey(col+i,row);
				cell2 = cells.get(key);	// 获取本行中i+1列单元格
				r.removeView(cell2);
			}
			cell.requestLayout();
		}
	}
	
	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return cols;
	}

	@Override
	public void setColumnProperty(int col, String key, String value)
	{
		int rowcount = getRowCount();
		// An empty table ignores the call, so the width default is not updated either.
		if(rowcount < 1) return;
		if(key.equalsIgnoreCase("width"))
		{
			// A width also becomes the default for rows added later.
			mWidth=UMAttributeHelper.getLayoutParameter(value, 0);
		}
		for(int i=0; i < rowcount; i++)
		{
			String k = createKey(col, i);
			TableCell cell = cells.get(k);
			cell.setProperty(key, value);
			cell.requestLayout();
		}
	}
	
	private String createKey(int col,int row)
	{
		return col + "_"+ row;
	}

	@Override
	public void setRowProperty(int row, String key, String value)
	{
		int colcount = getColumnCount();
		for(int i=0;i< colcount;i++)
		{
			String k = createKey(i, row);
			TableCell cell = cells.get(k);
			if(cell != null)
				cell.setProperty(key, value);
		}
	}

	@Override
	public void setCellProperty(int col, int row, String key, String value)
	{
		String k = createKey(col, row);
		TableCell cell = cells.get(k);
		if(cell == null)
			Log.w("umtable", "索引越界 - ("+col+","+row+")");
		else
			cell.setProperty(key, value);
	}
	
	@Override
	public void clearRows()
	{
		// Both maps are cleared with the views, so the next row starts again at index 0.
		removeAllViews();
		rows.clear();
		cells.clear();
	}
	
	@Override
	public void setDefaultColumnWidth(int w)
	{
		mWidth = w;
	}
	
	@Override
	public void setDefaultRowHeight(int h)
	{
		mHeight = h;
	}
	
}
