package com.galnovex.uap.um.control.table.style;

import android.graphics.Color;
import android.widget.TableRow;

import com.galnovex.uap.um.control.table.TableBase;
import com.galnovex.uap.um.control.table.TableCell;
import com.galnovex.uap.um.control.table.TablePosition;
import com.galnovex.uap.um.control.table.UMTableLayout;

/**
 * The banded table style of GrassStyle in other colours (RisingsunStyle, WerewolfStyle): header
 * cells in bgColor, content rows white and bandColor in turn; cell colors are set directly with no
 * stroke, so the lines between rows come from the row background.
 */
public class BandedTableStyle implements ITableStyle{
	private final int bandColor;
	private final int bgColor;

	protected BandedTableStyle(int bandColor, int bgColor) {
		this.bandColor = bandColor;
		this.bgColor = bgColor;
	}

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
		cell.setBackgroundColor(bgColor);
		cell.setTextColor(Color.WHITE);
		cell.setLineColor(bgColor);
		cell.getPaint().setFakeBoldText(true);
		cell.setShowLine(false);
		return cell;
	}

	//普通单元格
	@Override
	public TableCell buildContentStyle(TableCell cell, int row, int col,
			int rows, int cols) {
		cell.setTextColor(Color.BLACK);
		// Odd rows are white and even rows bandColor, so row 0 is tinted.
		if(row%2!=0){
			cell.setBackgroundColor(Color.WHITE);
		}else{
			cell.setBackgroundColor(bandColor);
		}
		if(col==cols-1){
			cell.setLineColor(bgColor);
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
		cell.setLineColor(Color.WHITE);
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
		// The 1px bottom padding lets the bgColor row background show under content rows as a
		// separator; title and header rows get white instead.
		row.setPadding(0, 0, 0, 1);
		if(kind==TablePosition.Title||kind==TablePosition.Header){
			row.setBackgroundColor(Color.WHITE);
		}else{
			row.setBackgroundColor(bgColor);
		}
		return row;
	}
}
