/*
 * Keeps one per-user ORMLite database with recent-contact and common-contact tables, reached
 * through a lazily built singleton whose file name comes from the current user id. Static helpers
 * build raw SQL against the commonuser table and run it through the singleton's query, delete and
 * execSQL methods from BaseDb. The file name is fixed when the instance is built, so getInstance
 * keeps using the same user's file until clearInstance drops the singleton. A schema upgrade drops
 * and recreates both tables, so stored rows are lost.
 */
package com.galnovex.chaoke.base.esn.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.CommonUser;
import com.galnovex.chaoke.base.esn.vo.LatelyUser;

import java.sql.SQLException;
import java.util.List;

/** 
 * 联系人model
 */
public class ContactsDb extends BaseDb {
	/**
	 * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
	 */
	private static volatile ContactsDb sInstance;
	/**
	 * Raising this makes onUpgrade drop and recreate both tables, discarding their rows.
	 */
	private static final int DATABASE_VERSION = 4;
	/**
	 * Sets the LIMIT in queryCommonUserByKey, so at most this many rows come back.
	 */
	public static final int RECENT_SEARCH_COUNT = 2;

	private ContactsDb() {
		super(ESNBaseApplication.getContext(), getDBName(), DATABASE_VERSION);
	}

	/**
	 * Double-checked locking: a lock-free fast path, then a synchronized recheck so racing threads
	 * build only one instance.
	 */
	public static ContactsDb getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		synchronized (ContactsDb.class) {
			if (sInstance == null) {
				sInstance = new ContactsDb();
			}
			return sInstance;
		}
	}

	/**
	 * 清空单例
	 */
	public static void clearInstance() {
		synchronized (ContactsDb.class) {
			sInstance = null;
		}
	}

	/**
	 * Example: user id 42 gives "42_contacts.db", so each user gets a separate file.
	 */
	public static String getDBName() {
		return UserInfoManager.getInstance().getMuserId() + "_contacts.db";
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, LatelyUser.class);
			TableUtils.createTableIfNotExists(connectionSource, CommonUser.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// A downgrade or an equal version leaves the tables untouched.
		if (newVersion > oldVersion) {
			try {
				TableUtils.dropTable(connectionSource, LatelyUser.class, true);
				TableUtils.dropTable(connectionSource, CommonUser.class, true);
				onCreate(sqLiteDatabase, connectionSource);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取两条最近搜索
	 */
	public static List<CommonUser> queryCommonUserByKey(String key, int qzId) {
		// Example: key "li" with qzId 5 builds "SELECT * FROM commonuser WHERE qz_id=5 AND (name
		// LIKE '%li%' OR jianpin LIKE '%li%' OR pinyin LIKE '%li%' OR mobile LIKE '%li%') order by
		// id desc limit 0,2".
		String[] searchFiles = new String[] { "name", "jianpin", "pinyin", "mobile" };
		// escape single quotes so the key stays inside the LIKE literal
		String safeKey = key == null ? null : key.replace("'", "''");
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ").append("commonuser").append(" WHERE ");
		// A qzId of zero or below adds no qz_id filter, so every row is searched.
		if (qzId > 0) {
			sb.append("qz_id").append("=").append(qzId).append(" AND ");
		}
		sb.append("(");
		StringBuilder sb1 = new StringBuilder();
		for (int i = 0; i < searchFiles.length; i++) {
			if (i > 0) {
				sb1.append(" OR ");
			}
			sb1.append(searchFiles[i]).append(" LIKE ").append("'%").append(safeKey).append("%'");
		}
		// Sorting by id descending returns the highest ids first.
		sb.append(sb1).append(") order by ").append("id").append(" desc").append(" limit 0,").append(RECENT_SEARCH_COUNT);
		List<CommonUser> list = getInstance().queryObjcet(CommonUser.class, sb.toString());
		return list;
	}

	public static void delCommonUser(int memberId) {
		try {
			getInstance().delete("delete from commonuser where member_id = " + memberId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any row with the same member_id is deleted before createOrUpdate, so an older row for that
	 * member is not left next to the new one. Failures are only printed.
	 */
	public static void insertOrUpdate(CommonUser common) {
		try {
			int mid = common.getMember_id();
			String delSql = "delete from commonuser where member_id = " + mid;
			getInstance().delete(delSql);
			Dao<CommonUser, Integer> dao = getInstance().getDao(CommonUser.class);
			dao.createOrUpdate(common);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static void delAllCommonUser() {
	    getInstance().delete("delete from commonuser");
    }

	/**
	 * A qzId of zero or below adds no WHERE clause, so every row gets the new enable value.
	 */
	public void updateCommonUserPermission(int qzId, int enable) {
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append("commonuser").append(" set ").append("enable").append("=").append(enable);
		if (qzId > 0) {
			sql.append(" where ").append("qz_id").append("=").append(qzId);
		}
		execSQL(sql.toString());
	}

	public void updateCommonUserPermission(int qzId, List<Integer> memberIds, int enable) {
		// A null or empty list runs no statement.
		if (memberIds != null && memberIds.size() > 0) {
			// The joined ids go straight into the IN list.
			String strMemberIds = StringUtil.collectionToString(memberIds, false, ",");
			StringBuffer sql = new StringBuffer();
			sql.append("update ").append("commonuser").append(" set ")
				.append("enable").append("=").append(enable)
				.append(" where ").append("member_id").append(" in (").append(strMemberIds).append(")");
			if (qzId > 0) {
				sql.append(" and ").append("qz_id").append("=").append(qzId);
			}
			execSQL(sql.toString());
		}
	}
}
