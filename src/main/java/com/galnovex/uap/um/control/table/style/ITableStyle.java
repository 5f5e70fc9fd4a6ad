package com.galnovex.uap.um.control.table.style;

import android.widget.TableRow;

import com.galnovex.uap.um.control.table.TableBase;
import com.galnovex.uap.um.control.table.TableCell;
import com.galnovex.uap.um.control.table.TablePosition;
import com.galnovex.uap.um.control.table.UMTableLayout;

/**
 * A look of a table: colours and lines of the cells of each part, of rows and of the layouts.
 */
public interface ITableStyle {
	TableCell buildTitleStyle(TableCell cell, int row, int col, int rows, int cols);

	TableCell buildFixedStyle(TableCell cell, int row, int col, int rows, int cols);

	TableCell buildHeaderStyle(TableCell cell, int row, int col, int rows, int cols);

	TableCell buildContentStyle(TableCell cell, int row, int col, int rows, int cols);

	TableCell buildStyle(TablePosition kind, TableCell cell, int row, int col, int rows, int cols);

	UMTableLayout buildTableStyle(TablePosition kind, UMTableLayout layout);

	TableBase init(TableBase tablebase);

	TableRow buildTableRowStyle(TablePosition kind, TableRow row, int type);
}
