/*
 * Opens the download records database named by TransportInfo and, when the file is first created,
 * builds the download_info table and copies in any records TransportInfo reads from its older
 * store. Version changes run no code, so the copy happens only on first creation.
 */
package com.galnovex.chaoke.base.esn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galderel.http.download.DownLoadData;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.util.FileUtil;

import java.util.ArrayList;

public class TransportDbHelper extends SQLiteOpenHelper{
	private static final String TABLE_NAME = "download_info";
    private static final int DB_VERSION = 2;

    public TransportDbHelper(Context context) {
    	this(context, TransportInfo.getDBName(), null, DB_VERSION);
    }

    public TransportDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
    		int version) {
        super(context, name, factory, version);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements, and filename is the only NOT NULL column.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append("filename").append(" TEXT NOT NULL, ");
		sb.append("size").append(" INTEGER, ");
		sb.append("complete_size").append(" INTEGER, ");
		sb.append("url").append(" TEXT, ");
		sb.append("time").append(" TEXT, ");
		sb.append("type").append(" INTEGER, ");
		sb.append("progress").append(" INTEGER ,");
		sb.append("file_type").append(" INTEGER ,");
		sb.append("extflag").append(" INTEGER ,");
		sb.append("fileext").append(" TEXT ,");
		sb.append("randomId").append(" TEXT ,");
		sb.append("fts").append(" TEXT ,");
		sb.append("fid").append(" TEXT");
		sb.append(")");
		db.execSQL(sb.toString());
		insertInfo(db);
	}
	
	/**
	 * 数据库版本迁移
	 */
	private void insertInfo(SQLiteDatabase db) {
		// Each old record fills nine columns; fileext is derived from extflag by FileUtil, while
		// file_type, randomId, fts and fid stay NULL. An exception is printed and stops the copy,
		// keeping rows already inserted.
		try{
			ArrayList<DownLoadData> datas = TransportInfo.getOldList(ESNBaseApplication.getContext());
			if( null != datas && datas.size() > 0 ) {//如果旧数据库有值
				for (DownLoadData data : datas) {
					db.execSQL("insert into download_info(filename,size, complete_size,url,time,progress,type,extflag,fileext) values (?,?,?,?,?,?,?,?,?)", 
							new Object[]{
							data.getFilename(),data.getSize(),data.getCompeleteSize(),data.getUrl(), 
							data.getTime(),data.getProgress(),data.getType(),data.getExtflag(),
							FileUtil.getFileExt(data.getExtflag())});
				}
			}
		}catch(Exception e ){
			e.printStackTrace();
		}
		
	}

	/**
	 * Empty, so an existing file keeps its table and rows when DB_VERSION rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
