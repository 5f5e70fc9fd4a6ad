/*
 * Stores one gesture-lock record per user in gesture_info_table, keyed by the current user id from
 * UserInfoManager. Every method gets the writable database from the GestureInfoHelper singleton,
 * looks up the row for that id, then writes, deletes or reads it. When no row exists, setStatus
 * changes nothing, getStatus returns false and getPassword returns null.
 */
package com.galnovex.chaoke.base.esn.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

/**
 * 手势信息
 */
public class GestureInfo {
	public static final String TABLE_NAME="gesture_info_table";
	public static final int GESTURE_INFO_VERSION=1;
	/**
	 * GestureInfoHelper opens this as the database file name; the table inside it is TABLE_NAME.
	 */
	public static final String GESTURE_TABLE_NAME="gesture_info_table.db";
	public static final String MUID="muid";
	public static final String OPEN_STATE="open_status";
	public static final String PASSWORD="password";
	private int openState;
	private String password;

	/**
	 * 获取writeableDatabase
	 */
	public static SQLiteDatabase getSQLiteDataBase(){
		SQLiteDatabase dbb=GestureInfoHelper.getInstance().getWritableDatabase();
		return dbb;
	}

	/**
	 * 存储密码
	 * @param psw
	 */
	public static void insertOrUpdate(String psw){
		SQLiteDatabase db=getSQLiteDataBase();
		// Only the row count matters: an existing row for the user turns the write into an update;
		// otherwise a new row is inserted.
		String sql="select password from "+TABLE_NAME+" where muid = "+UserInfoManager.getInstance().getMuserId();
		Cursor cursor=db.rawQuery(sql,null);
		ContentValues values=new ContentValues();
		values.put(MUID,UserInfoManager.getInstance().getMuserId());
		values.put(PASSWORD,psw);
		// Saving a password always switches the lock on.
		values.put(OPEN_STATE,1);
		try {
			if(cursor!=null&&cursor.getCount()>0){
				db.update(GestureInfo.TABLE_NAME, values, MUID + "=?", new String[]{String.valueOf(UserInfoManager.getInstance().getMuserId())});
			}else{
				db.insert(GestureInfo.TABLE_NAME,null,values);
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
	}

	/**
	 * 删除手势用户
	 */
	public static void delete(){
		SQLiteDatabase db=getSQLiteDataBase();
		// After this, getStatus returns false and getPassword returns null for the current user.
		db.delete(TABLE_NAME,MUID+" =? ",new String[]{String.valueOf(UserInfoManager.getInstance().getMuserId())});
	}

	/**
	 * 是否开启手势
	 * @param b
	 */
	public static void setStatus(boolean b){
		SQLiteDatabase db=getSQLiteDataBase();
		String sql="select open_status from "+TABLE_NAME+" where muid = "+UserInfoManager.getInstance().getMuserId();
		Cursor cursor=db.rawQuery(sql,null);
		try {
			// Without a row nothing is written, so the state can be toggled only after
			// insertOrUpdate has created the record.
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				ContentValues values=new ContentValues();
				values.put(MUID,UserInfoManager.getInstance().getMuserId());
				values.put(OPEN_STATE,b?1:0);
				db.update(GestureInfo.TABLE_NAME, values, MUID + "=?", new String[]{String.valueOf(UserInfoManager.getInstance().getMuserId())});
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	/**
	 * 判断是否开启
	 * @return boolean
	 */
	public static boolean getStatus(){

		SQLiteDatabase db=getSQLiteDataBase();
		boolean isOpen=false;
		String sql="select open_status from "+TABLE_NAME+" where muid = "+UserInfoManager.getInstance().getMuserId();
		Cursor cursor=db.rawQuery(sql,null);
		try {
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				int state=cursor.getInt(cursor.getColumnIndex(OPEN_STATE));
				// Only the stored value 1 counts as open; 0 or any other number yields false.
				isOpen=state==1;
			}
			return isOpen;
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(cursor!=null)
				cursor.close();
		}
		// Reached only when the query or the read throws.
		return false;
	}

	/**
	 * 获取当前登录用户手势密码
	 * @return String
	 */
	public static String getPassword(){
		SQLiteDatabase db=getSQLiteDataBase();
		String psw=null;
		String sql="select password from "+TABLE_NAME+" where muid = "+UserInfoManager.getInstance().getMuserId();
		Cursor cursor=db.rawQuery(sql,null);
		try {
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				psw=cursor.getString(cursor.getColumnIndex(PASSWORD));
			}
			return psw;
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(cursor!=null)
				cursor.close();
		}
		return null;
	}
}
