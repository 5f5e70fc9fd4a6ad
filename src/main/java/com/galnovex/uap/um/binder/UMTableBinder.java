/*
 * Fills a UMTable control from the bound data source. dataBinding reads the JSONArray stored under
 * "data" and replaces the table's rows with one row per element. It then copies four layout
 * settings (columns, rows, merges, cells) from data-source keys of the form
 * "tabledata_bind-<name>" into table properties named "bind-<name>", and finally asks the table to
 * redraw. The whole pass runs on the calling thread, and dataCollect(String) is empty here, so
 * this binder writes nothing back.
 */
package com.galnovex.uap.um.binder;

import android.os.AsyncTask;

import com.galnovex.uap.um.control.UMTable;
import com.galnovex.uap.um.core.IUMContextAccessor;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMTableBinder extends UMBinder {

    public UMTableBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        // The cast assumes the binder is attached to a UMTable; any other control type throws
        // ClassCastException here.
        UMTable table = (UMTable) getControl();
        bindDataSync(table);
    }

    /**
     * Copies one table setting from the data source to the table as a string: for key "merges" it
     * reads "tabledata_bind-merges" and sets property "bind-merges" to that value's toString(), so
     * a JSONArray or JSONObject arrives as its JSON text. A null value or a JSONException leaves
     * the existing property untouched rather than clearing it.
     */
    private void bindTable(UMTable table, String key) {
        try {
            Object columns = getDataSource().getValue("tabledata_bind-" + key);
            if (columns == null) {
                return;
            }
            table.setProperty("bind-" + key, columns.toString());
        } catch (JSONException e) {
            return;
        }
    }

    /**
     * If the data source fails to read "data", the JSONException is rethrown wrapped in an Error,
     * and a value that is not a JSONArray throws ClassCastException. When the value is null, the
     * table is left exactly as it was, rows and settings included.
     */
    private void bindDataSync(UMTable table) throws Error  {
        JSONArray jsonArray = null;
        try {
            jsonArray = (JSONArray) getDataSource().getValue("data");
        } catch (JSONException e) {
            throw new Error(e);
        }
        if (jsonArray != null) {

            // Existing rows are dropped first, so a rebind replaces the content instead of
            // appending to it.
            table.clearRows();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object (a number, a
                // string or JSON null), and such an element becomes an empty row, so the row count
                // always equals the array length; for example [{...}, 5, {...}] gives three rows
                // with the middle one empty.
                JSONObject row = jsonArray.optJSONObject(i);
                if (row == null) {
                    row = new JSONObject();
                }
                table.addRow(row, 0);
            }

            // Settings are applied only after all rows exist, and in this order, so the table
            // receives column settings before row, merge and cell settings.
            bindTable(table, "columns");
            bindTable(table, "rows");
            bindTable(table, "merges");
            bindTable(table, "cells");

            // One redraw after all rows and settings are in place, rather than one per row.
            table.invalidate();

        }
    }

    private void bindDataAsync(UMTable table) throws Error  {
        JSONArray jsonArray = null;
        try {
            jsonArray = (JSONArray) getDataSource().getValue("data");
        } catch (JSONException e) {
            throw new Error(e);
        }

        AsyncTask addRowTask = new AsyncTask<Object, Object, Void>() {
            private static final int CLEAR = 0;
            private static final int ADD = 1;
            private static final int FINISH = 2;
            UMTable table = null;

            @Override
            protected Void doInBackground(Object... params) {

                if (params.length < 2){
                    return null;
                }
                JSONArray jsonArray = (JSONArray)params[0];
                if (jsonArray == null){
                    return null;
                }
                table = (UMTable) params[1];
                if (table == null){
                    return null;
                }

                int refreshTimes = 0;
                publishProgress(CLEAR);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject row = null;
                    try{
                        row = jsonArray.getJSONObject(i);
                    }catch (JSONException e) {
                        break;
                    }
                    publishProgress(ADD, row);
                    refreshTimes++;
                    if (refreshTimes > 15){
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        refreshTimes = 0;
                    }
                }

                publishProgress(FINISH);

                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                int taskOperator = (int)values[0];
                if (taskOperator == CLEAR) {
                    table.clearRows();
                }
                if (taskOperator == ADD) {
                    table.addRow((JSONObject)values[1], 0);
                }
                if (taskOperator == FINISH){
                    bindTable(table, "columns");
                    bindTable(table, "rows");
                    bindTable(table, "merges");
                    bindTable(table, "cells");
                    table.invalidate();
                }
            }
        };

        addRowTask.execute(jsonArray, table);
    }

    private JSONArray getTestData(){
        final int MAX_COLS = 20;
        final int MAX_ROWS = 10;
        JSONArray data = new JSONArray();
        Random random = new Random();
        JSONObject header1 = new JSONObject();
        try {
            header1.put("0","区域");
            header1.put("1","大区");
            header1.put("2","");
            header1.put("3","自贸区");
            header1.put("4","");
            header1.put("5","天山区");
            header1.put("6","");
            header1.put("7","");
            for (int i = 8; i < MAX_COLS; i++){
                header1.put("" + i, random.nextInt(100));
            }
            data.put(0, header1);
            JSONObject header2 = new JSONObject();
            header2.put("0","部门");
            header2.put("1","客户");
            header2.put("2","员工");
            header2.put("3","存货");
            header2.put("4","机构");
            header2.put("5","组织");
            header2.put("6","生产");
            header2.put("7","销售");
            for (int i = 8; i < MAX_COLS; i++){
                header2.put("" + i, random.nextInt(100));
            }
            data.put(1, header2);
            int row = 2;
            while (row < MAX_ROWS){
                JSONObject item = new JSONObject();
                int type = random.nextInt(5);
                switch (type){
                    case 0: item.put("0","市场部");break;
                    case 1: item.put("0","销售部");break;
                    case 2: item.put("0","采购部");break;
                    case 3: item.put("0","总裁办");break;
                    case 4: item.put("0","库存");break;
                }
                for (int i = 1; i < MAX_COLS; i++) {
                    item.put("" + i, random.nextInt(100));
                }
                data.put(row, item);
                row++;
            }
        }catch (Exception e){
            throw new Error(e);
        }
        return data;
    }

    @Override
    public void dataCollect(String sender) {
    }

}
