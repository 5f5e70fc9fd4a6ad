/*
 * Styles table cells and rows in a white, light-gray and gray scheme. buildStyle resets the cell's
 * line color to white and hands off through StyleFactory to the title, header, fixed or content
 * method for the cell's position, and those methods may override that color. Titles reuse the
 * header look and fixed columns reuse the content look.
 */
package com.galnovex.uap.um.control.table.style;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TableRow;

import com.galnovex.uap.um.control.table.TableBase;
import com.galnovex.uap.um.control.table.TableCell;
import com.galnovex.uap.um.control.table.TablePosition;
import com.galnovex.uap.um.control.table.UMTableLayout;

public class ElegantStyle implements ITableStyle{
	public final static int mBlackouColor = Color.WHITE; 
	public final static int mBlackjiColor = Color.parseColor("#EBEBEB");
	public final static int mBg = Color.parseColor("#999999");
	public final static int mLineColor = Color.parseColor("#D9D9D9");
	public final static int mFixColor = Color.parseColor("#e0dfdf");//固定列(Fix)的背景颜色
	public final static int mFix2Color = Color.parseColor("#f5f5f5");//固定列(Fix)的隔行背景颜色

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
		
		// Each call builds its own drawable, so cells never share one background object; the
		// 1-pixel stroke in mLineColor draws the cell border while the fill carries the color.
		GradientDrawable fillet= new GradientDrawable();
		fillet.setShape(GradientDrawable.RECTANGLE);
		fillet.setStroke(1, mLineColor);
		fillet.setColor(mBg);
		cell.setBackgroundDrawable(fillet);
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
		GradientDrawable fillet= new GradientDrawable();
		fillet.setShape(GradientDrawable.RECTANGLE);
		fillet.setStroke(1, mLineColor);
		// Rows alternate: row 0 gets #EBEBEB, row 1 white, row 2 #EBEBEB again, and so on.
		if(row%2!=0){
			fillet.setColor(mBlackouColor);
		}else{
			fillet.setColor(mBlackjiColor);
		}
		cell.setBackgroundDrawable(fillet);
		// Only the last column shows its line, drawn in mBg; with cols of 4 that is col 3.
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
		row.setPadding(0, 0, 0, 0);
		// Title and header rows get a white row background and every other position gets mBg; with
		// zero padding the cells cover the whole row.
		if(kind==TablePosition.Title||kind==TablePosition.Header){
			row.setBackgroundColor(mBlackouColor);
		}else{
			row.setBackgroundColor(mBg);
		}
		return row;
	}
}
