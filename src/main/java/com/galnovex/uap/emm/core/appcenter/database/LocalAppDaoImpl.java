/*
 * Stores and reads AppDataInfo records in the emmapp table through LocalAppOpenHelper, with one
 * row per app per user, filtered by the userinfo column. Each public method opens its own database
 * handle, runs one statement and closes the handle before it returns, so calls hold no connection
 * between them. Reads all go through convertAppDataList, which maps each row onto a new
 * AppDataInfo by column name and closes the cursor. Most user-scoped methods replace an empty
 * userinfo with "guest", so rows stored for an anonymous user are found under that name.
 */
package com.galnovex.uap.emm.core.appcenter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovex.emm.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalAppDaoImpl {
	/**
	 * Builds and opens the database lazily; each method gets a handle from it and closes that
	 * handle itself.
	 */
	private LocalAppOpenHelper mAppOpenHelper;
	public LocalAppDaoImpl(Context context) {
		mAppOpenHelper = new LocalAppOpenHelper(context);
	}
	
	public boolean insert(AppDataInfo info) {
		SQLiteDatabase db = null;

		try {
			db = mAppOpenHelper.getWritableDatabase();
		} catch (Exception e) {

		}

		boolean result = false;
		// Table columns are named after AppDataInfo fields, except that the appgroup field is
		// stored in the apptype column.
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("appid", info.appid);
			values.put("className", info.className);
			values.put("downloadurl", info.downloadurl);
			values.put("appicon", info.appicon);
			values.put("isNewVersion", info.isNewVersion);
			values.put("appdetail", info.appdetail);
			values.put("appname", info.appname);
			values.put("packageName", info.packageName);
			values.put("systemtype", info.systemtype);
			values.put("apptype", info.appgroup);
			values.put("version", info.version);
			values.put("webicon", info.webicon);
			values.put("webintroduction", info.webintroduction);
			values.put("weburl", info.weburl);
			values.put("webzipurl", info.webzipurl);
			values.put("userinfo", info.userinfo);
			values.put("webversion", info.webversion);
			values.put("installed", info.installed);
			values.put("appgroupcode", info.appgroupcode);
			values.put("lastversion", info.lastversion);

			// SQLiteDatabase.insert returns the new row id, or -1 on failure; row ids start at 1,
			// so any positive value means the row was written.
			result = (db.insert("emmapp", null, values) > 0) ? true : false;

			db.close();
		}
		return result;

	}
	
	/**
	 * Runs a caller-supplied selection such as "packageName = ?" with its arguments. It returns
	 * null if the query throws (for example from a bad column name), and an empty list if nothing
	 * matches.
	 */
	public List<AppDataInfo> findByName(String  whereCondition, String[] contitionArgs) {

		SQLiteDatabase db = mAppOpenHelper.getReadableDatabase();
		
		Cursor cursor;
		ArrayList<AppDataInfo> appTableList = new ArrayList<AppDataInfo>();
		if (db.isOpen()) {
			try {
				cursor = db.query("emmapp", null, whereCondition,contitionArgs, null, null, null);
			} catch (Exception e) {
				db.close();
				return null;
			}

			appTableList = convertAppDataList(appTableList, cursor);

			db.close();
		}
		return appTableList;
	
	}
	
	/**
	 * Lists all apps for one user in insertion order, since _id grows with each insert; an empty
	 * or null user becomes "guest".
	 */
	public List<AppDataInfo> findAll(String userinfo) {
		ArrayList<AppDataInfo> appTableList = new ArrayList<AppDataInfo>();
		SQLiteDatabase db = mAppOpenHelper.getReadableDatabase();
		Cursor cursor ;
		
		if(StringUtils.isEmpty(userinfo))
			userinfo = "guest";
		String whereCondition = " userinfo = ?";
		String[] contitionArgs = new String[1];
		contitionArgs[0] = userinfo;
		if (db.isOpen()) {
			cursor = db.query("emmapp", null, whereCondition, contitionArgs, null,null,
					"_id ASC");
			appTableList = convertAppDataList(appTableList, cursor);
			db.close();
		}
		return appTableList;
	}
	
	/**
	 * Expects at least one matching row: with none, get(0) on the empty list throws
	 * IndexOutOfBoundsException. Unlike the other user lookups, it does not map an empty user to
	 * "guest".
	 */
	public AppDataInfo findAll(String appid,String userinfo) {
		ArrayList<AppDataInfo> appTableList = new ArrayList<AppDataInfo>();
		SQLiteDatabase db = mAppOpenHelper.getReadableDatabase();
		Cursor cursor ;
		
		String whereCondition = " userinfo = ? and appid = ?";
		String[] contitionArgs = new String[2];
		contitionArgs[0] = appid;
		contitionArgs[1] = userinfo;
		if (db.isOpen()) {
			cursor = db.query("emmapp", null, whereCondition, contitionArgs, null,null,
					null);
			appTableList = convertAppDataList(appTableList, cursor);
			db.close();
		}
		return appTableList.get(0);
	}
	/**
	 * Same rows as findAll(String) but through raw SQL and without an ORDER BY, so row order is
	 * whatever SQLite returns.
	 */
	public List<AppDataInfo> qurey(String userinfo) {
		ArrayList<AppDataInfo> appTableList = new ArrayList<AppDataInfo>();
		SQLiteDatabase db = mAppOpenHelper.getReadableDatabase();
		Cursor cursor;
		
		if(StringUtils.isEmpty(userinfo))
			userinfo = "guest";
		String[] contitionArgs = new String[1];
		contitionArgs[0] = userinfo;

		if (db.isOpen()) {
			cursor = db.rawQuery("select * from emmapp where userinfo = ?", contitionArgs);
			appTableList = convertAppDataList(appTableList, cursor);
			db.close();
		}
		return appTableList;
	}
	
	/**
	 * Appends one AppDataInfo per remaining cursor row to the given list and returns that same
	 * list. It closes the cursor, so callers must not use it afterwards.
	 */
	private ArrayList<AppDataInfo> convertAppDataList(ArrayList<AppDataInfo> appTableList, Cursor cursor) {

		AppDataInfo item;
		// The cursor starts before the first row, so moveToNext both advances and tests; an empty
		// result adds nothing.
		while (cursor.moveToNext()) {
			item = new AppDataInfo();
			item.appid = cursor.getString(cursor.getColumnIndex("appid"));
			item.className = cursor.getString(cursor
					.getColumnIndex("className"));
			item.appdetail = cursor.getString(cursor.getColumnIndex("appdetail"));
			item.downloadurl = cursor.getString(cursor.getColumnIndex("downloadurl"));
			item.appicon = cursor.getString(cursor.getColumnIndex("appicon"));
			item.isNewVersion = cursor.getString(cursor.getColumnIndex("isNewVersion"));
			item.appname = cursor.getString(cursor.getColumnIndex("appname"));
			item.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
			item.systemtype = cursor.getString(cursor.getColumnIndex("systemtype"));
			item.appgroup = cursor.getString(cursor.getColumnIndex("apptype"));
			item.version = cursor.getString(cursor.getColumnIndex("version"));
			item.webicon = cursor.getString(cursor.getColumnIndex("webicon"));
			item.webintroduction = cursor.getString(cursor.getColumnIndex("webintroduction"));
			item.weburl = cursor.getString(cursor.getColumnIndex("weburl"));
			item.webzipurl = cursor.getString(cursor.getColumnIndex("webzipurl"));
			item.webversion = cursor.getString(cursor.getColumnIndex("webversion"));
			item.appgroupcode = cursor.getString(cursor.getColumnIndex("appgroupcode"));
			item.installed = cursor.getString(cursor.getColumnIndex("installed"));
			item.lastversion = cursor.getString(cursor.getColumnIndex("lastversion"));
			item.userinfo = cursor.getString(cursor.getColumnIndex("userinfo"));
			appTableList.add(item);
		}
		cursor.close();
		return appTableList;
	}
	
	/*
	 * 删除
	 */
	public boolean deleteAll(String userinfo) {

		// Removes every row of one user, with an empty user treated as "guest".
		SQLiteDatabase db = mAppOpenHelper.getWritableDatabase();
		boolean result = false;
		if(StringUtils.isEmpty(userinfo))
			userinfo = "guest";
		String whereCondition = " userinfo = ?";
		String[] contitionArgs = new String[1];
		contitionArgs[0] = userinfo;
		if (db.isOpen()) {

			// delete returns the count of removed rows, so the result is false both on failure and
			// when the user had no rows.
			result = (db.delete("emmapp", whereCondition, contitionArgs) > 0) ? true
					: false;

			db.close();
		}
		return result;

	}

	/*
	 * 更新
	 */
	public boolean update(AppDataInfo info, String whereCondition, String[] contitionArgs) {

		// Overwrites the rows matched by the caller's selection with every field of info;
		// lastversion is not put, so its stored value stays.
		SQLiteDatabase db = mAppOpenHelper.getWritableDatabase();
		boolean result = false;

		if (db.isOpen()) {

			ContentValues values = new ContentValues();
			values.put("appid", info.appid);
			values.put("className", info.className);
			values.put("downloadurl", info.downloadurl);
			values.put("appicon", info.appicon);
			values.put("isNewVersion", info.isNewVersion);
			values.put("appdetail", info.appdetail);
			values.put("appname", info.appname);
			values.put("packageName", info.packageName);
			values.put("systemtype", info.systemtype);
			values.put("apptype", info.appgroup);
			values.put("version", info.version);
			values.put("webicon", info.webicon);
			values.put("webintroduction", info.webintroduction);
			values.put("weburl", info.weburl);
			values.put("webzipurl", info.webzipurl);
			values.put("userinfo", info.userinfo);
			values.put("webversion", info.webversion);
			values.put("appgroupcode", info.appgroupcode);
			values.put("installed", info.installed);

			result = (db.update("emmapp", values,
					whereCondition, contitionArgs) > 0) ? true : false;

			db.close();
		}
		return result;
	}

}
