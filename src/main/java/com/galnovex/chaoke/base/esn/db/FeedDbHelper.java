/*
 * Keeps one shared SQLiteOpenHelper for the feed cache database and defines its five tables: feed,
 * log, vote, feed_type and table_feed_attacment. getInstance builds the helper lazily from the
 * application object. clear closes it, so a later getInstance opens whatever file
 * FeedInfo.getDBName names at that time. The framework calls onCreate for a new file and onUpgrade
 * when the stored version is below 35; the upgrade drops every table and runs onCreate again, so
 * all cached rows are lost.
 */
package com.galnovex.chaoke.base.esn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.util.MLog;

public class FeedDbHelper extends SQLiteOpenHelper{
	private final static String TAG = FeedDbHelper.class.getSimpleName();
	
	/**
	 * volatile so the unlocked null check in getInstance sees a fully built helper published by
	 * another thread.
	 */
	private static volatile FeedDbHelper sInstance;
	
	private FeedDbHelper(Context context){
		// SQLiteOpenHelper compares 35 with the version stored in the file; raising it makes the
		// next open call onUpgrade, which wipes and rebuilds every table.
		this(context,FeedInfo.getDBName(),null,35);
	}

	private FeedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Double-checked locking: the outer check skips the lock once the helper exists, and the inner
	 * check stops two threads that both saw null from each building one. The file is opened later,
	 * on the first getReadableDatabase or getWritableDatabase call.
	 */
	public static FeedDbHelper getInstance() {
		if (sInstance == null) {
			synchronized (FeedDbHelper.class) {
				if (sInstance == null) {
					sInstance = new FeedDbHelper(ESNBaseApplication.getInstance());
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Closes the old helper's database and drops the reference. The next getInstance() builds a
	 * new helper and reads the database name again.
	 */
	public static void clear() {
		// Uses the same class lock as getInstance, so a reset cannot interleave with building a
		// new helper.
		synchronized(FeedDbHelper.class) {
			if (sInstance != null) {
				sInstance.close();
			}
			sInstance = null;
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		/*
		 * FEED表
		 */
		StringBuilder sb = new StringBuilder();
		// Rows are keyed by the pair (fid, ukey): the same fid under two ukeys gives two rows, but
		// repeating both values conflicts. Under SQLite affinity rules, LONG matches no recognised
		// type substring and gets NUMERIC affinity, while INT(1) gets INTEGER affinity with the
		// size ignored.
		sb.append("CREATE TABLE ").append("feed").append(" (")
		.append("fid").append(" INTEGER, ")
		.append("ukey").append(" TEXT, ")
		.append("type").append(" INTEGER, ")
		.append("resource_id").append(" INTEGER, ")
		.append("status").append(" INTEGER, ")
		.append("gid").append(" INTEGER, ")
		.append("createtime").append(" LONG, ")
		.append("muid").append(" INTEGER, ")
		.append("uname").append(" TEXT, ")
		.append("avatar").append(" TEXT, ")
		.append("content").append(" TEXT, ")
		.append("snum").append(" INTEGER, ") 
		.append("rnum").append(" INTEGER, ")
		.append("lnum").append(" INTEGER, ")
		.append("sign").append(" TEXT, ")
		.append("shareId").append(" INTEGER, ")
		.append("source_id").append(" INTEGER, ")
		.append("group_pub").append(" INTEGER, ")
		.append("like").append(" INTEGER, ")
		.append("gname").append(" TEXT, ")
		.append("client_type").append(" INTEGER, ")
		.append("is_top").append(" INT(1), ")
		.append("scontent").append(" TEXT, ")
		.append("stitle").append(" TEXT, ")
		.append("simg").append(" TEXT, ")
		.append("surl").append(" TEXT, ")
		.append("qz_id").append(" TEXT, ")
		.append("qzName").append(" TEXT, ")
		.append("qzShortName").append(" TEXT, ")
		.append("feedMarker").append(" TEXT, ")
		.append("primary key (").append("fid")
		.append(",").append("ukey").append("));");
		db.execSQL(sb.toString());
		
		/*
		 * LOG
		 */
		sb = new StringBuilder();
		// Uses the same (fid, ukey) key as feed, with title, content_list and unlike counters in
		// place of the share columns.
		sb.append("CREATE TABLE ").append("log").append(" (")
		.append("fid").append(" INTEGER, ")
		.append("ukey").append(" TEXT, ")
		.append("type").append(" INTEGER, ")
		.append("resource_id").append(" INTEGER, ")
		.append("createtime").append(" LONG, ")
		.append("client_type").append(" INTEGER, ")
		.append("muid").append(" INTEGER, ")
		.append("uname").append(" TEXT, ")
		.append("avatar").append(" TEXT, ")
		.append("gid").append(" INTEGER, ")
		.append("gname").append(" TEXT, ")
		.append("group_pub").append(" INTEGER, ")
		.append("title").append(" TEXT, ")
		.append("content_list").append(" TEXT, ")
		.append("source_id").append(" INTEGER, ")
		.append("sign").append(" TEXT, ")
		.append("rnum").append(" INTEGER, ")
		.append("lnum").append(" INTEGER, ")
		.append("like").append(" INTEGER, ")
		.append("unlike_num").append(" INTEGER, ")
		.append("has_unlike").append(" INT(1), ")
		.append("is_top").append(" INT(1), ")
		.append("qz_id").append(" TEXT, ")
		.append("qzName").append(" TEXT, ")
		.append("qzShortName").append(" TEXT, ")
		.append("primary key (").append("fid")
		.append(",").append("ukey").append("));");
		db.execSQL(sb.toString());
		
		/*
		 * VOTE
		 */
		sb = new StringBuilder();
		// Also keyed by (fid, ukey), so _id is an ordinary INTEGER column rather than a rowid
		// alias. Most vote fields, counts and times included, are stored as TEXT.
		sb.append("CREATE TABLE ").append("vote").append(" (")
		.append("_id").append(" INTEGER, ")
		.append("fid").append(" INTEGER, ")
		.append("ukey").append(" TEXT, ")
		.append("type").append(" INTEGER, ")
		.append("resource_id").append(" INTEGER, ")
		.append("createtime").append(" INTEGER, ")
		.append("client_type").append(" INT(1), ")
		.append("muid").append(" INTEGER, ")
		.append("uname").append(" TEXT, ")
		.append("avatar").append(" TEXT, ")
		.append("gid").append(" INTEGER, ")
		.append("gname").append(" TEXT, ")
		.append("group_pub").append(" INT(1), ")
		.append("title").append(" TEXT, ")
		.append("vote_total").append(" TEXT, ")
		.append("is_checkbox").append(" TEXT, ")
		.append("start_time").append(" TEXT, ")
		.append("end_time").append(" TEXT, ")
		.append("vote_des").append(" TEXT, ")
		.append("user_total").append(" TEXT, ")
		.append("vote_type").append(" TEXT, ")
		.append("is_creator").append(" TEXT, ")
		.append("is_joined").append(" TEXT, ")
		.append("isover").append(" TEXT, ")
		.append("start_time_left_str").append(" TEXT, ")
		.append("time_left").append(" TEXT, ")
		.append("time_left_str").append(" TEXT, ")
		.append("option_list").append(" TEXT, ")
		.append("share_num").append(" TEXT, ")
		.append("reply_num").append(" TEXT, ")
		.append("is_top").append(" TEXT, ")
		.append("join_num").append(" TEXT, ")
		.append("qz_id").append(" TEXT, ")
		.append("qzName").append(" TEXT, ")
		.append("qzShortName").append(" TEXT, ")
		.append("primary key (").append("fid")
		.append(",").append("ukey").append("));");
		db.execSQL(sb.toString());
		
		/*
		 * FeedType
		 */
		sb = new StringBuilder();
		// Four-column key, so one fid and ukey pair can hold one row per (type, datatype)
		// combination; for example, fid 7 under ukey "a" may have rows for type 1 and type 2.
		sb.append("CREATE TABLE ").append("feed_type").append(" (")
		.append("fid").append(" INTEGER, ")
		.append("type").append(" INTEGER, ")
		.append("ukey").append(" TEXT, ")
		.append("datatype").append(" INTEGER, ")
		.append("extra_id").append(" INTEGER, ")
		.append("job_type").append(" INTEGER, ")
		.append("create_time").append(" INTEGER, ")
		.append("gid").append(" INTEGER, ")
		.append("moreid").append(" INTEGER, ")
		.append("primary key (").append("fid")
		.append(",").append("ukey")
		.append(",").append("type")
		.append(",").append("datatype")
		.append("));");
		db.execSQL(sb.toString());
		
		/*
		 * 动态附件表
		 */
		sb = new StringBuilder();
		// _id is an autoincrement rowid, while the unique constraint on (ukey, fid) allows one row
		// per feed and ukey; a second insert with the same pair violates it.
		sb.append("CREATE TABLE ").append("table_feed_attacment").append(" (")
		.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
		.append("feed_id").append(" INTEGER, ")
		.append("type").append(" INTEGER, ")
		.append("fid").append(" INTEGER, ")
		.append("ukey").append(" TEXT, ")
		.append("isImg").append(" INTEGER, ")
		
		//image
		.append("title").append(" TEXT, ")
		.append("preview").append(" TEXT, ")
		
		//attachment
		.append("path").append(" TEXT, ")
		.append("name").append(" TEXT, ")
		.append("fileext").append(" TEXT, ")
		.append("ext").append(" TEXT, ")
		.append("filepath").append(" TEXT, ")
		.append("filesize").append(" TEXT, ")
		.append("fvExtData").append(" TEXT, ")
		.append("downloadurl").append(" TEXT, ")
		.append("unique(").append("ukey")
		.append(",").append("fid").append("));");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MLog.w(TAG, "Upgrading  contacts database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		/**
		 * 版本升级时删除所有旧表并重建
		 */
		
		if(newVersion > oldVersion) {
		   // The guard leaves the tables untouched unless the version rises; IF EXISTS lets a file
		   // lacking any of the tables still upgrade before onCreate rebuilds them all.
		   db.execSQL("DROP TABLE IF EXISTS feed");
		   db.execSQL("DROP TABLE IF EXISTS log");
		   db.execSQL("DROP TABLE IF EXISTS vote");
		   db.execSQL("DROP TABLE IF EXISTS feed_type");
		   db.execSQL("DROP TABLE IF EXISTS table_feed_attacment");
		   onCreate(db);
		}
	}

}
