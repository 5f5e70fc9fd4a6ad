package com.galnovex.uap.um.control.table.style;

import android.graphics.Color;
import android.widget.TableRow;

import com.galnovex.uap.um.control.table.TableBase;
import com.galnovex.uap.um.control.table.TableCell;
import com.galnovex.uap.um.control.table.TablePosition;
import com.galnovex.uap.um.control.table.UMTableLayout;

/**
 * Orange table style; cell colors are set directly with no stroke, so the lines between rows come
 * from the row background.
 */
public class RisingsunStyle implements ITableStyle{
	public final static int mBlackouColor = Color.WHITE; 
	public final static int mBlackjiColor = Color.parseColor("#FBD4B4");
	public final static int mBg = Color.parseColor("#E36C09");
	 
	//标题
	@Override
	public TableCell buildTitleStyle(TableCell cell, int row, int col,
			int rows, int cols) {
		return buildHeaderStyle(cell,row,col,rows,cols);
	}

	//固定列
	@Override
	public TableCell buildFixedStyle(TableCell cell, int row, int col,
			int rows, int cols) {
		return buildContentStyle(cell,row,col,rows,cols);
	}

	//表头
	@Override
	public TableCell buildHeaderStyle(TableCell cell, int row, int col,
			int rows, int cols) {
		cell.setBackgroundColor(mBg);
		cell.setTextColor(mBlackouColor);
		cell.setLineColor(mBg);
		cell.getPaint().setFakeBoldText(true);
		cell.setShowLine(false);
		return cell;
	}

	//普通单元格
	@Override
	public TableCell buildContentStyle(TableCell cell, int row, int col,
			int rows, int cols) {
		cell.setTextColor(Color.BLACK);
		// Odd rows are white and even rows #FBD4B4, so row 0 is tinted.
		if(row%2!=0){
			cell.setBackgroundColor(mBlackouColor);
		}else{
			cell.setBackgroundColor(mBlackjiColor);
		}
		if(col==cols-1){
			cell.setLineColor(mBg);
			cell.setShowLine(true);
		}else{
			cell.setShowLine(false);
		}
		return cell;
	}

	@Override
	public TableCell buildStyle(TablePosition kind, TableCell cell, int row,
			int col, int rows, int cols) {
		// White is the default line color; the kind-specific builders override it where they show
		// a line.
		cell.setLineColor(mBlackouColor);
		return StyleFactory.buildStyle(this, kind, cell, row, col, rows, cols);
	}

	@Override
	public UMTableLayout buildTableStyle(TablePosition kind,
			UMTableLayout layout) {
		return layout;
	}

	@Override
	public TableBase init(TableBase tablebase) {
		return tablebase;
	}

	@Override
	public TableRow buildTableRowStyle(TablePosition kind, TableRow row, int type) {
		// The 1px bottom padding lets the orange row background show under content rows as a
		// separator; title and header rows get white instead.
		row.setPadding(0, 0, 0, 1);
		if(kind==TablePosition.Title||kind==TablePosition.Header){
			row.setBackgroundColor(mBlackouColor);
		}else{
			row.setBackgroundColor(mBg);
		}
		return row;
	}
}
