/*
 * Reads and writes rows of the draft table through the shared handle from
 * DraftDbHelper.getDraftDB, and maps each row to a Draft object. The status column drives both
 * queries and feed updates: getRunningDraft selects status 0 and getFailedDraftJobIds selects
 * status 1. The status update methods turn a feed draft's new status into a feed state through
 * FeedInfo.updateFeedStatus. Rows are addressed either by the autoincrement _id that insertDraft
 * returns or by the uuid column. Each data method fetches the handle itself, so callers need no
 * setup step.
 */
package com.galnovex.chaoke.base.esn.draft;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.db.DbInfo;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.Draft;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱
 */
public class DraftInfo implements DbInfo.ESNBaseColumns {
	/**
	 * Passed to SQLiteOpenHelper as the schema version; raising it makes DraftDbHelper.onUpgrade
	 * drop and recreate the table, deleting every stored draft.
	 */
	public static final int DRAFT_DB_VERSION = 7;
	public static final String DRAFT_DB_NAME = "draft_db";
	public static final String DRAFT_TABLE_NAME = "table_draft";

	/**
	 * 草稿数据库名
	 */
	public static String getDBName() {
		// Joins the user id, the QzId and the base name with underscores, so user 12 with QzId 5
		// gives "12_5_draft_db" and each pair gets its own file. It is read only when
		// DraftDbHelper builds a helper, so a change of user takes effect only after
		// clearInstance.
		return UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId() + "_" + DRAFT_DB_NAME;
	}

	/**
	 * Column names for the draft table; the _id primary key is added separately in
	 * DraftDbHelper.onCreate.
	 */
	public static final String UUID = "uuid";
	public static final String TYPE = "type";
	public static final String CREATED_TIME = "created_time";
	public static final String SOURCE_ID = "source_id";
	public static final String SOURCE = "source";
	public static final String URL = "url";
	public static final String PARAMS = "params";
	public static final String STATUS = "status";
	public static final String JOB_ID = "job_id";

	/**
	 * 获取正在后台运行的草稿
	 */
	public static List<Draft> getRunningDraft() {

		SQLiteDatabase draftdDb = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		List<Draft> result = new ArrayList<Draft>();

		// Starts as null so the finally block can skip closing when the query itself throws.
		Cursor cursor = null;
		try {
			// Only rows with status 0 are selected, newest created_time first.
			cursor = draftdDb.query(DRAFT_TABLE_NAME, null, STATUS + "=?", new String[] { String.valueOf(0) }, null, null, CREATED_TIME + " DESC");
			while (cursor.moveToNext()) {
				Draft draft = new Draft();
				// The same ten-field row mapping repeats in getDrafts, getDraftById and
				// getDraftByUkey, so a new column must be added to all four.
				draft.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				draft.setJobId(cursor.getInt(cursor.getColumnIndex(JOB_ID)));
				draft.setUuid(cursor.getString(cursor.getColumnIndex(UUID)));
				draft.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
				draft.setCreatedTime(cursor.getLong(cursor.getColumnIndex(CREATED_TIME)));
				draft.setSourceId(cursor.getLong(cursor.getColumnIndex(SOURCE_ID)));
				draft.setSource(cursor.getString(cursor.getColumnIndex(SOURCE)));
				draft.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
				draft.setParams(cursor.getString(cursor.getColumnIndex(PARAMS)));
				draft.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
				result.add(draft);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 获取所有的草稿
	 */
	public static List<Draft> getDrafts() {

		SQLiteDatabase draftdDb = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		List<Draft> result = new ArrayList<Draft>();

		Cursor cursor = null;
		try {
			// No selection, so every row is returned whatever its status, newest first.
			cursor = draftdDb.query(DRAFT_TABLE_NAME, null, null, null, null, null, CREATED_TIME + " DESC");
			while (cursor.moveToNext()) {
				Draft draft = new Draft();
				draft.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				draft.setJobId(cursor.getInt(cursor.getColumnIndex(JOB_ID)));
				draft.setUuid(cursor.getString(cursor.getColumnIndex(UUID)));
				draft.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
				draft.setCreatedTime(cursor.getLong(cursor.getColumnIndex(CREATED_TIME)));
				draft.setSourceId(cursor.getLong(cursor.getColumnIndex(SOURCE_ID)));
				draft.setSource(cursor.getString(cursor.getColumnIndex(SOURCE)));
				draft.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
				draft.setParams(cursor.getString(cursor.getColumnIndex(PARAMS)));
				draft.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
				result.add(draft);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 根据ID获取草稿
	 */
	public static Draft getDraftById(long draftId) {

		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());

		Cursor cursor = null;
		Draft draft;
		try {
			// _id is the primary key, so at most one row can match.
			cursor = draftdDB.query(DRAFT_TABLE_NAME, null, "_id =?", new String[] { String.valueOf(draftId) }, null, null, null);
			if (cursor.moveToNext()) {

				draft = new Draft();

				draft.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				draft.setJobId(cursor.getInt(cursor.getColumnIndex(JOB_ID)));
				draft.setUuid(cursor.getString(cursor.getColumnIndex(UUID)));
				draft.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
				draft.setCreatedTime(cursor.getLong(cursor.getColumnIndex(CREATED_TIME)));
				draft.setSourceId(cursor.getLong(cursor.getColumnIndex(SOURCE_ID)));
				draft.setSource(cursor.getString(cursor.getColumnIndex(SOURCE)));
				draft.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
				draft.setParams(cursor.getString(cursor.getColumnIndex(PARAMS)));
				draft.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
			} else {
				// The return inside try still runs the finally block, so the cursor is closed on a
				// miss too.
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return draft;
	}

	/**
	 * 根据uuid获取草稿
	 */
	public static Draft getDraftByUkey(String uuid) {

		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());

		Cursor cursor = null;
		Draft draft;
		try {
			// The schema puts no unique constraint on uuid, so if several rows share a uuid, only
			// whichever row SQLite yields first is mapped.
			cursor = draftdDB.query(DRAFT_TABLE_NAME, null, UUID + " =?", new String[] { uuid }, null, null, null);
			if (cursor.moveToNext()) {

				draft = new Draft();

				draft.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				draft.setJobId(cursor.getInt(cursor.getColumnIndex(JOB_ID)));
				draft.setUuid(cursor.getString(cursor.getColumnIndex(UUID)));
				draft.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
				draft.setCreatedTime(cursor.getLong(cursor.getColumnIndex(CREATED_TIME)));
				draft.setSourceId(cursor.getLong(cursor.getColumnIndex(SOURCE_ID)));
				draft.setSource(cursor.getString(cursor.getColumnIndex(SOURCE)));
				draft.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
				draft.setParams(cursor.getString(cursor.getColumnIndex(PARAMS)));
				draft.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return draft;
	}

	/**
	 * 获取草稿条目数
	 */
	public static int getDraftCount() {

		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());

		Cursor cursor = null;
		try {

			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("SELECT COUNT(*) AS count ").append("FROM ").append(DRAFT_TABLE_NAME);
			// COUNT(*) always yields exactly one row, 0 for an empty table, so the else branch
			// below is only a fallback.
			cursor = draftdDB.rawQuery(sBuilder.toString(), null);

			if (cursor.moveToNext()) {
				// The count is read as text and parsed back to an int.
				int rows = Integer.valueOf(cursor.getString(cursor.getColumnIndex("count")));
				return rows;
			} else {
				return 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 插入草稿
	 */
	public static long insertDraft(int type, String uuid, long createdTime, long sourceId, String source, String url, String params, int status) {
		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		ContentValues cv = new ContentValues();
		cv.put(TYPE, type);
		cv.put(UUID, uuid);
		cv.put(CREATED_TIME, createdTime);
		cv.put(SOURCE_ID, sourceId);
		cv.put(SOURCE, source);
		cv.put(URL, url);
		cv.put(PARAMS, params);
		cv.put(STATUS, status);
		// Returns the new row's _id, or -1 if the insert fails. job_id is not set here;
		// updateDraftJobId fills it in later.
		long result = draftdDB.insert(DRAFT_TABLE_NAME, null, cv);
		return result;

	}
	
	/**
	 * 更新草稿 (根据ID)
	 * 
	 * @param draftId
	 * @param status
	 */
	public static void updateDraft(long draftId, int status) {
		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		ContentValues cv = new ContentValues();
		cv.put(STATUS, status);
		// The status is written before the re-read below, so the draft that is fetched already
		// carries it. An unknown id updates nothing, getDraftById returns null, and no feed is
		// touched.
		draftdDB.update(DRAFT_TABLE_NAME, cv, "_id =?", new String[] { String.valueOf(draftId) });
		
		Draft draft = getDraftById(draftId);

		if (draft != null && draft.isFeed()) {
			// Draft status maps to feed state: 0 to 1, 1 to 2, and any other value to 0. For
			// example, status 3 yields feed state 0.
			int feedState = 1; // 新鲜事发送中
			switch (status) {
			case 0:
				break;
			case 1:
				feedState = 2; // 新鲜事发送失败
				break;
			default:
				feedState = 0;// 新鲜事已经处理成功
				break;
			}
			// The feed row is matched by the draft's uuid, so a feed draft and its feed share one
			// key.
			FeedInfo.updateFeedStatus(draft.getUuid(), feedState);

		} else if (draft != null && draft.isMemail()) {
		}
	}
	
	/**
	 * 更新草稿 (根据uuid)
	 * 
	 * @param uuid
	 * @param status
	 */
	public static void updateDraftByUkey(String uuid, int status) {
		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		ContentValues cv = new ContentValues();
		cv.put(STATUS, status);
		// Every row with this uuid is updated, but only the first row that getDraftByUkey returns
		// decides whether a feed update happens.
		draftdDB.update(DRAFT_TABLE_NAME, cv, UUID + " =?", new String[] { uuid });
		
		Draft draft = getDraftByUkey(uuid);

		if (draft != null && draft.isFeed()) {
			
			// Same mapping as updateDraft: draft 0 to feed 1, draft 1 to feed 2, anything else to
			// feed 0.
			int feedState = 1; // 新鲜事发送中
			switch (status) {
			case 0:
				break;
			case 1:
				feedState = 2; // 新鲜事发送失败
				break;
			default:
				feedState = 0;// 新鲜事已经处理成功
				break;
			}
			FeedInfo.updateFeedStatus(draft.getUuid(), feedState);

		} else if (draft != null && draft.isMemail()) {
		}
	}
	
	/**
	 * 更新草稿jobId
	 * 
	 * @param draftId
	 * @param jobId
	 */
	public static void updateDraftJobId(long draftId, long jobId) {
		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		ContentValues cv = new ContentValues();
		cv.put(JOB_ID, jobId);
		// Only job_id changes; status and the related feed are left as they are.
		draftdDB.update(DRAFT_TABLE_NAME, cv, "_id =?", new String[] { String.valueOf(draftId) });
	}

	/**
	 * 更新草稿
	 * 
	 * @param status
	 * @param where
	 * @param wargs
	 */
	public static void updateDraftStatus(int status, String where, String[] wargs) {
		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		ContentValues cv = new ContentValues();
		cv.put(STATUS, status);
		// where and wargs go straight to the update, so a null where sets the status on every row.
		draftdDB.update(DRAFT_TABLE_NAME, cv, where, wargs);
		// Setting status 1 moves every feed whose status is 1 to state 2, not only the feeds of
		// the drafts matched by where.
		if (status == 1) {
			// 更新新鲜事的状态
			FeedInfo.updateFeedStatus(2, "status =?", new String[] { String.valueOf(1) });
		}
	}	

	/**
	 * 移除草稿 (根据draftId)
	 * 
	 * @param id
	 */
	public static void removeDraft(long id) {
		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		// Deletes by primary key; the related feed row is not changed.
		draftdDB.delete(DRAFT_TABLE_NAME, "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 移除草稿(根据uuid)
	 * 
	 * @param uuid
	 */
	public static void removeDraftByUkey(String uuid) {
		SQLiteDatabase draftdDB = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		// Deletes every row carrying this uuid; feeds are left untouched.
		draftdDB.delete(DRAFT_TABLE_NAME, UUID + "=?", new String[] { String.valueOf(uuid) });
	}
	
	/**
	 * 获取草稿箱发送失败的Id的list列表
	 */
	public static List<Long> getFailedDraftJobIds() {
		SQLiteDatabase draftdDb = DraftDbHelper.getDraftDB(ESNBaseApplication.getContext());
		List<Long> jobIds = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			// Fetches only the job_id column of rows with status 1, newest first.
			cursor = draftdDb.query(DRAFT_TABLE_NAME, new String[] { String.valueOf(JOB_ID) }, STATUS + "=?", new String[] { String.valueOf(1) }, null, null, CREATED_TIME + " DESC");
			while (cursor.moveToNext()) {
				long jobId = cursor.getLong(cursor.getColumnIndex(JOB_ID));
				// A stored job id of 0 counts as no job and is left out of the list.
				if (jobId != 0) {
					jobIds.add(jobId);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return jobIds;
	}

}
