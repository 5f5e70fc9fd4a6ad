/*
 * Shows tabular data in a TableBase grid, filled either from a local SQLite query in createView or
 * from JSON strings passed as properties. Every value given to setProperty is unescaped first. It
 * is applied to the grid when its name is a layout, style or bind-* name, and it is then passed on
 * to mControl in every case. The plain names columns, rows, merges and cells leave the grid alone
 * and store their JSON in the activity's UMContext, while the bind-* names parse the JSON and
 * apply it at once.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.database.Cursor;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMTableBinder;
import com.galnovex.uap.um.control.table.TableBase;
import com.galnovex.uap.um.control.table.style.StyleFactory;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.UMDataBase;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMTable extends TableBase implements UMThirdControl, IBindingAble {

    /**
     * createView runs this query, and each column of each returned row becomes a cell keyed by its
     * column name.
     */
    String sql = "select * from ReportDataItemCache;";
    protected ThirdControl mControl = new ThirdControl(this);
    private Context context;

    /**
     * Field initializers, mControl among them, have already run when the body starts. That lets
     * the closing setProperty call, which installs the "default" style from StyleFactory, forward
     * to mControl.
     */
    public UMTable(Context context) {
        super(context);
        this.context = context;
        setProperty("style", "default");
    }

    /**
     * Opens the database, runs sql through the static UMDataBase.querySql and adds one grid row
     * per result row. A null cursor returns before any grid setting is made. Example: 3 rows of 4
     * columns give setColumn(4), a fixed first column, one header row, and three JSONObjects of 4
     * string entries, each added with addRow(obj, 0).
     */
    public void createView() {
        umDB = new UMDataBase(context);
        umDB.openDB("U8abcdefg.db");

        cursor = UMDataBase.querySql(sql);
        if (cursor == null) {
            return;
        }
        int rowCount = cursor.getCount();
        int columnCount = cursor.getColumnCount();
        this.setColumn(columnCount);
        this.setFixedColumn(1);
        this.setHeadRow(1);
        Log.v("tag", "rowCount:" + rowCount + "  columnCount:" + columnCount);
        if (rowCount > 0) {
            cursor.moveToFirst();
            try {
                JSONObject returnObject = new JSONObject();
                JSONArray returnArray = new JSONArray();
                JSONObject columnObject = null;
                int i = 0;
                // A do/while is used because moveToFirst has already placed the cursor on the
                // first row; the loop ends when moveToNext returns false after the last row.
                do {
                    columnObject = new JSONObject();
                    for (int j = 0; j < columnCount; j++) {
                        columnObject.put(cursor.getColumnName(j), cursor.getString(j));
                    }
                    returnArray.put(columnObject);
                    i++;
                } while (cursor.moveToNext());


                Log.v("json", returnArray.toString());

                if (returnArray.length() < 1) {
                    removeTableRefreshEvent();
                }

                for (int i1 = 0; i1 < returnArray.length(); i1++) {
                    addRow(returnArray.getJSONObject(i1), 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();

    }

    private UMLabel tv;
    private Cursor cursor;
    private UMDataBase umDB;

    @Override
    public void setProperty(String name, String value) {
        // Turns each backslash-quote pair into a plain quote so that escaped JSON parses. The
        // unescaped value is also what mControl receives.
        value = value.replace("\\\"", "\"");
        // table-style sits outside the else-if chain and is checked on its own. Any value other
        // than "table", in any case, switches to card layout.
        if (name.equalsIgnoreCase("table-style")) {
            if (value.equalsIgnoreCase("table")) {
                this.switchToTable();
            } else {
                this.switchToCard();
            }
        }
        if (name.equalsIgnoreCase("column")) {
            this.setColumn(Integer.parseInt(value));
        } else if (name.equalsIgnoreCase("fixedColumn")) {
            // fixedColumn, headerRow, columnWidth and rowHeight are each set both on this grid and
            // on tableInfo. Sizes are converted with UMAttributeHelper.getSize.
            int col = Integer.parseInt(value);
            this.tableInfo.setFixedColumn(col);
            this.setFixedColumn(col);
        } else if (name.equalsIgnoreCase("headerRow")) {
            this.setHeadRow(Integer.parseInt(value));
            tableInfo.setHeaderRow(Integer.parseInt(value));
        } else if (name.equalsIgnoreCase("columnWidth")) {
            int width = UMAttributeHelper.getSize(value);
            this.setDefaultColumnWidth(width);
            this.tableInfo.setColumnWidth(width);
        } else if (name.equalsIgnoreCase("rowHeight")) {
            int height = UMAttributeHelper.getSize(value);
            this.setDefaultRowHeight(height);
            this.tableInfo.setRowHeight(height);
        } else if (name.equalsIgnoreCase("style")) {
            TableBase.setStyle(StyleFactory.getStyle(value));
        } else if (name.equalsIgnoreCase("columns")) {
            // These four store the raw JSON rather than drawing it. For example, "columns" is
            // stored under the key "tabledata_bind-columns".
            bindPush("bind-columns", value);
        } else if (name.equalsIgnoreCase("rows")) {
            bindPush("bind-rows", value);
        } else if (name.equalsIgnoreCase("merges")) {
            bindPush("bind-merges", value);
        } else if (name.equalsIgnoreCase("cells")) {
            bindPush("bind-cells", value);

        } else if (name.equalsIgnoreCase("bind-columns")) {
            pushColumns(value);
        } else if (name.equalsIgnoreCase("bind-rows")) {
            pushRows(value);
        } else if (name.equalsIgnoreCase("bind-merges")) {
            mergeCell(value);
        } else if (name.equalsIgnoreCase("bind-cells")) {
            pushCells(value);

        }
        mControl.setProperty(name, value);
    }

    private void bindPush(String key, String value) {
        // The cast throws ClassCastException when the view's context is not a UMActivity; the null
        // check covers only a missing context.
        UMActivity activity =   (UMActivity)getContext();
        if(activity!=null){
            activity.getUMContext().setValue("tabledata_"+key,value);
        }
    }

    /**
     * Expects input such as {"row":[{"row":2,"height":"40"}]}. Each object's "row" picks the row
     * (0 when absent, through optInt), and every other key is applied, here as setRowProperty(2,
     * "height", "40"). Entries that are not objects are skipped. A missing "row" array or any
     * other failure is rethrown as an Error.
     */
    private void pushRows(String value) throws Error {
        try {
            JSONObject jsobj = new JSONObject(value);
            JSONArray arr = jsobj.getJSONArray("row");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject temp = arr.optJSONObject(i);
                if (temp != null) {
                    int row = temp.optInt("row");
                    Iterator<?> keys = temp.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (!key.equalsIgnoreCase("row")) {
                            setRowProperty(row, key, temp.getString(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Walks the "column" array the same way pushRows walks rows, with "col" choosing the column
     * for setColumnProperty.
     */
    private void pushColumns(String value) throws Error {
        try {
            JSONObject jsobj = new JSONObject(value);
            JSONArray arr = jsobj.getJSONArray("column");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject temp = arr.optJSONObject(i);
                if (temp != null) {
                    int col = temp.optInt("col");
                    Iterator<?> keys = temp.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (!key.equalsIgnoreCase("col")) { // ignore
                            // the 'col'
                            // attribute
                            setColumnProperty(col, key, temp.getString(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /**
     * Walks the "cell" array: "col" and "row" (each 0 when absent) address the cell, and every
     * remaining key goes to setCellProperty. Any failure is raised as an Error.
     */
    private void pushCells(String value) throws Error {
        try {
            JSONObject jsobj = new JSONObject(value);
            JSONArray arr = jsobj.getJSONArray("cell");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject temp = arr.optJSONObject(i);
                if (temp != null) {
                    int col = temp.optInt("col");
                    int row = temp.optInt("row");
                    Iterator<?> keys = temp.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (!key.equalsIgnoreCase("col") && !key.equalsIgnoreCase("row")) {
                            setCellProperty(col, row, key, temp.getString(key));
                        }
                    }
                }
            }

        } catch (Exception e) {
            throw new Error();
        }

    }


    /**
     * A missing "merge" array does nothing. Each entry needs integer col, row and span, otherwise
     * getInt throws and the exception is rethrown as an Error. Example:
     * {"merge":[{"col":0,"row":2,"span":3}]} calls merge(0, 2, 3).
     */
    private void mergeCell(String value) throws Error {
        try {
            JSONObject jsobj = new JSONObject(value);
            JSONArray array = jsobj.optJSONArray("merge");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    int col = obj.getInt("col");
                    int row = obj.getInt("row");
                    int colspan = obj.getInt("span");
                    this.merge(col, row, colspan);
                }
            }
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    @Override
    public void setProperty(UMAttributeSet attrs) {
        // The helper is applied first, and then each attribute is replayed through
        // setProperty(name, value), so the table handling and the mControl forward both run for
        // every key.
        UMAttributeHelper.setProperty(this, attrs);
        for (String key : attrs.keySet()) {
            String value = attrs.get(key);
            setProperty(key, value);
        }
    }

    @Override
    public void setEvent(String name, OnEventListener listener) {
        // The refresh listener is registered on both mRight and mFixed before the generic forward
        // to mControl.
        if (name.equalsIgnoreCase("ondownrefresh")) {
            this.mRight.setOnRefresh(listener);
            this.mFixed.setOnRefresh(listener);
        }
        mControl.setEvent(name, listener);
    }

    @Override
    public void init() {
        mControl.init();
    }

    @Override
    public void setup() {
        super.setup();
        mControl.setup();
    }

    @Override
    public String getProperty(String strName) {
        // Reads the attribute map held by mControl, not any state of the grid.
        return mControl.getAttributes().get(strName);
    }

    @Override
    public String getAllProperty() {
        return mControl.toString();
    }

    @Override
    public IBinder getBinder(boolean autoCreate) {
        return mControl.getBinder(this, UMTableBinder.class, autoCreate);
    }

    @Override
    public IBinder getBinder() {
        return mControl.getBinder(this, UMTableBinder.class);
    }

    @Override
    public void setBinder(IBinder binder) {
        mControl.setBinder(binder);
    }
}
