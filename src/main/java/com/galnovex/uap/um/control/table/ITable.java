package com.galnovex.uap.um.control.table;

import org.json.JSONObject;

/**
 * What the parts of a table (the grid and the scrolling panes around it) all do.
 */
public interface ITable {
	void setColumn(int col);

	void setColumnWidth(int index, int w);

	void addRow();

	void addRow(JSONObject obj, int startCol);

	void setRowHeight(int index, int h);

	void setCellValue(int col, int row, String text);

	void merge(int col, int row, int span);

	int getRowCount();

	int getColumnCount();

	void setColumnProperty(int col, String key, String value);

	void setRowProperty(int row, String key, String value);

	void setCellProperty(int col, int row, String key, String value);

	void clearRows();

	void setDefaultColumnWidth(int w);

	void setDefaultRowHeight(int h);
}
