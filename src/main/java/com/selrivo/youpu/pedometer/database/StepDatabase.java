package com.selrivo.youpu.pedometer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.selrivo.youpu.pedometer.SensorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps per day (date = midnight in ms) and, in the row with date -1, the step sensor's total at the
 * last save.
 */
public class StepDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "steps";
    private static final long COUNT_ROW = -1;
    private static StepDatabase instance;

    private StepDatabase() {
        super(ESNBaseApplication.getContext(), "pedometer.db", null, 1);
    }

    public static synchronized StepDatabase getInstance() {
        if (instance == null) {
            instance = new StepDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (date INTEGER PRIMARY KEY, steps INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Steps stored for the day, or Integer.MIN_VALUE when the day has no row. */
    public int getStepsByDate(long date) {
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"steps"}, "date = ?",
                new String[]{String.valueOf(date)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : Integer.MIN_VALUE;
        } finally {
            c.close();
        }
    }

    public void saveStepsByDate(long date, int steps) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("steps", steps);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Adds to today's steps those that the step sensor has counted since its total was count (the
     * total at the last save), and keeps its total; nothing while the sensor has not reported.
     */
    public void saveCount(int count) {
        int total = SensorListener.getSensorTotal();
        if (total > count) {
            int stored = getStepsByDate(DateUtil.getToday());
            saveStepsByDate(DateUtil.getToday(), (stored == Integer.MIN_VALUE ? 0 : stored) + total - count);
            setCount(total);
        }
    }

    /** The sensor total at the last save, 0 if none. */
    public int getCount() {
        int count = getStepsByDate(COUNT_ROW);
        return count == Integer.MIN_VALUE ? 0 : count;
    }

    public void setCount(int count) {
        saveStepsByDate(COUNT_ROW, count);
    }

    /** Forgets the saved sensor total. */
    public void clear() {
        getWritableDatabase().delete(TABLE, "date = ?", new String[]{String.valueOf(COUNT_ROW)});
    }

    /** The newest `num` days, newest first, as (date, steps). */
    public List<Pair<Long, Integer>> getLastEntries(int num) {
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"date", "steps"}, "date > 0",
                null, null, null, "date DESC", String.valueOf(num));
        List<Pair<Long, Integer>> result = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                result.add(new Pair<>(c.getLong(0), c.getInt(1)));
            }
        } finally {
            c.close();
        }
        return result;
    }
}
