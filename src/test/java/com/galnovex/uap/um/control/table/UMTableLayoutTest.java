package com.galnovex.uap.um.control.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TableRow;

import com.galnovex.uap.um.control.table.style.ElegantStyle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UMTableLayoutTest {
	private UMTableLayout table;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TableBase.setStyle(new ElegantStyle());
		table = new UMTableLayout(activity, 100, 40);
		table.setColumn(3);
	}

	@Test
	public void rowsFromDataFillStyledCellsThatCanBeEditedAndMerged() throws Exception {
		table.addRow(new JSONObject("{\"0\":\"a\",\"1\":\"b\",\"2\":\"c\"}"), 0);
		table.addRow(new JSONObject("{\"0\":\"d\",\"1\":\"e\",\"2\":\"f\"}"), 0);
		assertEquals(2, table.getRowCount());
		TableCell first = table.cells.get("0_0");
		assertEquals("a", first.getText().toString());
		// Content rows: only the last column draws its separator line.
		assertFalse(first.isShowLine());
		assertTrue(table.cells.get("2_0").isShowLine());

		table.setCellValue(1, 1, "changed");
		assertEquals("changed", table.cells.get("1_1").getText().toString());

		TableRow row = table.rows.get("0");
		int before = row.getChildCount();
		table.merge(0, 0, 2);
		assertEquals(2, ((TableRow.LayoutParams) first.getLayoutParams()).span);
		assertEquals(before - 1, row.getChildCount());
	}

	@Test
	public void headerCellsTakeTheHeaderStyle() {
		table.setPosition(TablePosition.Header);
		table.addRow();
		TableCell cell = table.cells.get("0_0");
		assertEquals(android.graphics.Color.WHITE, cell.getCurrentTextColor());
		assertFalse(cell.isShowLine());
	}

	@Test
	public void aCellWidthThatIsNoNumberIsTakenAsItIs() {
		TableCell2 cell = new TableCell2(table.getContext());
		cell.setProperty("width", "fill");
		assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, cell.getLayoutParams().width);
	}
}
