/*
 * Wraps one SQLite database through static fields shared by every instance and static caller: the
 * context, the database name and the open handle. The context must be set by the constructor,
 * openDB(name, context) or delDB before any method opens the database. The static query methods
 * reopen by dbName on each call, replace the shared handle and return cursors that read from it.
 * The instance methods act only when that handle is already open; otherwise they do nothing or
 * return null.
 */
package com.galnovex.uap.um.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMDataBase {
	private static Context mContext = null;
	private static String dbName = null;
	private static SQLiteDatabase db = null;

	/**
	 * Creates the database file if it is absent and closes it at once. The call matters for
	 * recording the name and context.
	 */
	public static void openDB(String name, Context context) {
		UMDataBase.dbName = name;
		mContext = context;
		mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null).close();
	}
	
	/**
	 * Leaves the handle open, which the instance update, delete and query methods need.
	 */
	public void openDB(String name) {
		UMDataBase.dbName = name;
		db = mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}
	
	public UMDataBase(Context context){
		UMDataBase.mContext = context;
	}

	/**
	 * Opens the database only when no handle is open, then closes it afterwards, so a handle kept
	 * open by openDB(name) is closed here too.
	 */
	public static void execute(String sql) {
		if (null == db || !db.isOpen()) {
			db = mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		}
		if ((null != db) && (db.isOpen())) {
			db.execSQL(sql);
		}
		db.close();
	}
	
	public static void insertSql(String TABLENAME, HashMap<String, String> hashMapValues) {
		// The previous handle is closed and the database is reopened by dbName and left open. Keys and
		// values are stored as text through toString.
		close();
		db = mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		if ((null != db) && (db.isOpen())) {
			ContentValues cv = new ContentValues();
			for (Map.Entry<String, String> entry : hashMapValues.entrySet()) {
				cv.put(entry.getKey().toString(), entry.getValue().toString());
			}
			db.insert(TABLENAME, null, cv);
		}
	}
	
	/**
	 * whereColumn is a WHERE clause whose "?" placeholders are bound in order from whereValues.
	 */
	public void updateSql(String TABLENAME, HashMap<String, String> hashMapValues, String whereColumn, String[] whereValues) {
		if ((null != db) && (db.isOpen())) {
			ContentValues cv = new ContentValues();
			for (Iterator<Map.Entry<String, String>> iterator = hashMapValues.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry  = iterator.next();
				cv.put(entry.getKey().toString(), entry.getValue().toString());
			}
			db.update(TABLENAME, cv, whereColumn, whereValues);
		}
	}
	
	public void delSql(String TABLENAME, String whereColumn, String[] whereValues) {
		if ((null != db) && (db.isOpen())) {
			db.delete(TABLENAME, whereColumn, whereValues);
		}
	}
	
	public static void delDB(String name, Context context) {
		mContext = context;
		mContext.deleteDatabase(name);
	}
	
	public static void close(){
		if ((null != db) && (db.isOpen())) {
			db.close();
		}
	}

	/** 操作数据库使用完毕，请务必及时关闭 */
	public void closeDB(){
		if ((null != db) && (db.isOpen())){
			db.close();
		}
	}
	
	/**
	 * The returned cursor reads through the shared handle, so that handle must stay open until the
	 * caller has finished with the cursor.
	 */
	public static Cursor querySql(String sql) {
		db = mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		if ((null != db) && (db.isOpen())) {
			Cursor cursor = db.rawQuery(sql, null);
			return cursor;
		}
		return null;
	}
	
	public static Cursor query(String sql, int pageSize, int position){
		Cursor cursor = null;
		String strSql = sql.toLowerCase();
		// The check is a case-insensitive substring test, so a column named offset_x is also
		// rejected. It throws java.lang.Error, which catch (Exception) does not catch.
		if(strSql.indexOf("limit") >= 0 || strSql.indexOf("offset") >= 0){
			throw new java.lang.Error("参数每页显示数据数或者起始索引和sql语句中的limit或者offset有冲突！");
		}
		int indexStart = sql.lastIndexOf(";");
		StringBuffer sb = new StringBuffer(sql);
		// 去掉语句末尾的分号，再追加分页条件
		if (indexStart >= 0) {
			// The last ";" is removed wherever it appears. For example, "select * from t;" with
			// pageSize 20 and position 40 becomes "select * from t limit 20 offset 40".
			sb.deleteCharAt(indexStart);
		}
		sb.append(" limit ");
		sb.append(String.valueOf(pageSize));
		sb.append(" offset ");
		sb.append(String.valueOf(position));
		
		db = mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		if ((null != db) && (db.isOpen())) {
			cursor = db.rawQuery(sb.toString(), null);
		}
		return cursor;
	}
	
	public static Cursor queryPageNo(String sql, int pageSize, int position, int pageNo){
		Cursor cursor = null;
		String strSql = sql.toLowerCase();
		if(strSql.indexOf("limit") >= 0 || strSql.indexOf("offset") >= 0){
			throw new java.lang.Error("参数每页显示数据数或者起始索引和sql语句中的limit或者offset有冲突！");
		}
		String strUseSql = "";
		// position is used only if it falls within (pageNo*pageSize, (pageNo+1)*pageSize]. With
		// pageSize 10 and pageNo 2, position 25 gives offset 25, while 5 or 20 gives offset 20. No
		// ";" is removed here.
		if(position > (pageNo * pageSize) && position <= ((pageNo + 1) * pageSize)){
			strUseSql = sql + " Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(position);
		}
		else{
			strUseSql = sql + " Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(pageNo * pageSize);
		}
		db = mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		if ((null != db) && (db.isOpen())) {
			cursor = db.rawQuery(strUseSql, null);
		}
		return cursor;
		
	}
	
	public static int queryCount(String sql) {
		Cursor cursor = null;
		db = mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		if ((null != db) && (db.isOpen())) {
			cursor = db.rawQuery(sql, null);
		}
		// The row count comes from reading the whole result into the cursor, which is then closed.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public static int queryPage(String sql, int pageSize) {
		Cursor cursor = null;
		if (null == db || !db.isOpen()) {
			db = mContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		}
		if ((null != db) && (db.isOpen())) {
			cursor = db.rawQuery(sql, null);
		}
		int count = cursor.getCount();
		cursor.close();
		// Divides rounding up: 25 rows with pageSize 10 gives 2 remainder 5, so 3 pages. A
		// pageSize of 0 throws ArithmeticException.
		int pageCount = count / pageSize;
		if (count % pageSize != 0) {
			pageCount++;
		}
		return pageCount;
	}
	
	public Cursor querySql(String sql, String[] selectionArgs) {
		if ((null != db) && (db.isOpen())) {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			return cursor;
		}
		return null;
	}
	
	public Cursor queryAllSql(String TABLENAME) {
		if ((null != db) && (db.isOpen())) {
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLENAME, null);
			return cursor;
		}
		return null;
	}
	
	/**
	 * Returns the path of whichever handle was opened last. It throws NullPointerException if no
	 * handle has ever been opened.
	 */
	public static String getDBPath() {
		return db.getPath();
	}
}
