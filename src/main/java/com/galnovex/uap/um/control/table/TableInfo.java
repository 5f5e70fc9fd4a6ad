package com.galnovex.uap.um.control.table;

/**
 * The shape of a table: columns, fixed columns, header rows and the default cell size (px).
 */
public class TableInfo {
	private int column;
	private int fixedColumn;
	private int headerRow;
	private int columnWidth = 120;
	private int rowHeight = 60;

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getFixedColumn() {
		return fixedColumn;
	}

	public void setFixedColumn(int fixedColumn) {
		this.fixedColumn = fixedColumn;
	}

	public int getHeaderRow() {
		return headerRow;
	}

	public void setHeaderRow(int headerRow) {
		this.headerRow = headerRow;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}
}
