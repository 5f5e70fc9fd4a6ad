/*
 * Creates and upgrades the two tables for one topic type: a file table keyed by id and a bridge
 * table keyed by fid that links files to a tid. TopicDao builds one helper per type and keeps its
 * writable database.
 */
package com.selrivo.youpu.app.topic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.chaoke.base.esn.util.MLog;

public class TopicDbHelper extends SQLiteOpenHelper {

	private static final String TAG = TopicDbHelper.class.getSimpleName();

	/**
	 * Set only by the topicType constructor, and both onCreate and onUpgrade read the two table
	 * names from it.
	 */
	String[] tableNames;

	public TopicDbHelper(Context context, int topicType) {
		// Schema version 3, so opening a file created under a lower version runs onUpgrade.
		this(context, TopicDao.getDbName(topicType), null, 3);
		// Assigned after the chained constructor. onCreate runs later, when a database is first
		// opened, so the names are set by then.
		tableNames = TopicDao.getTableNames(topicType);
	}

	public TopicDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 文件表
		StringBuilder createDocTable = new StringBuilder();
		// id is an INTEGER PRIMARY KEY, which is why TopicDao's replace overwrites an existing row
		// with the same id.
		createDocTable.append("CREATE TABLE ")
				.append(tableNames[0])
				.append(" (")
				.append("id")
				.append(" INTEGER PRIMARY KEY, ")
				.append(TopicDao.KEY_ISIMG)
				.append(" INTEGER, ")
				.append(TopicDao.KEY_PREVIEW)
				.append(" TEXT, ")
				.append(TopicDao.KEY_NAME)
				.append(" TEXT, ")
				.append(TopicDao.KEY_FILEEXT)
				.append(" TEXT, ")
				.append(TopicDao.KEY_EXT)
				.append(" TEXT, ")
				.append(TopicDao.KEY_FILEPATH)
				.append(" TEXT, ")
				.append(TopicDao.KEY_FILESIZE)
				.append(" TEXT, ")
				.append(TopicDao.KEY_FVEXTDATA)
				.append(" TEXT, ")
				.append(TopicDao.KEY)
				.append(" INTEGER ")
				.append(");");
		db.execSQL(createDocTable.toString());

		// 创建帖子与文件桥接表
		StringBuilder createDocTopicTable = new StringBuilder();
		// With fid as the primary key, each file gets one bridge row, whatever its tid.
		createDocTopicTable.append("CREATE TABLE ")
				.append(tableNames[1])
				.append(" (")
				.append(TopicDao.FID)
				.append(" INTEGER PRIMARY KEY, ")
				.append(TopicDao.KEY)
				.append(" INTEGER, ")
				.append(TopicDao.TID)
				.append(" INTEGER, ")
				.append(TopicDao.MOREID)
				.append(" INTEGER ")
				.append(");");
		db.execSQL(createDocTopicTable.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MLog.w(TAG, "Upgrading  contacts database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");

		// An upgrade drops both tables and recreates them, discarding all stored files and links
		// instead of migrating them.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + tableNames[0]);
			db.execSQL("DROP TABLE IF EXISTS " + tableNames[1]);
			onCreate(db);
		}
	}

}
