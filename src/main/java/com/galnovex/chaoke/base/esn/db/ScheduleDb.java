/*
 * Caches paged list items per user in an ORMLite SQLite file, storing each Items row with an
 * ItemType row that links it to a class and column. createBathHeadline saves a fetched page
 * atomically and tags the last row of a full page with moreid, the highest cached id below it.
 * queryHeadline returns pages in descending id order and stops after the first tagged row. A
 * PageHolder carries max_id, itemid and morid from one call to the next.
 */
package com.galnovex.chaoke.base.esn.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.ItemType;
import com.galnovex.chaoke.base.esn.vo.Items;
import com.galnovex.chaoke.base.esn.vo.ScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleSharedData;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class ScheduleDb extends BaseDb {
	public static final int DATABASE_VERSION = 1;
	private static ScheduleDb sInstance;

	/**
	 * getDBName is read only when the single instance is built; clearInstance lets the next
	 * getInstance pick up a new user or qz id.
	 */
	private ScheduleDb() {
		super(ESNBaseApplication.getContext(), getDBName(), DATABASE_VERSION);
	}

	public static ScheduleDb getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		synchronized (ScheduleDb.class) {
			if (sInstance == null)
				sInstance = new ScheduleDb();
			return sInstance;
		}
	}

	public static void clearInstance() {
		synchronized (ScheduleDb.class) {
			sInstance = null;
		}
	}

	/**
	 * For example user 7 in qz 3 gives "7_3_schedule.db".
	 */
	public static String getDBName() {
		return UserInfoManager.getInstance().getMuserId() + "_"
				+ UserInfoManager.getInstance().getQzId() + "_"
				+"schedule.db";
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		// Creates only ScheduleData and ScheduleSharedData; errors are printed, not rethrown.
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ScheduleData.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ScheduleSharedData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Upgrade drops both tables, ignoring drop errors, then recreates them through onCreate.
		if (newVersion > oldVersion) {
			try {
				TableUtils.dropTable(connectionSource,
						ScheduleData.class, true);
				TableUtils.dropTable(connectionSource,
						ScheduleSharedData.class, true);
				onCreate(database, connectionSource);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null or empty pages are ignored; otherwise all writes share one transaction opened with
	 * auto-commit off and a savepoint named by the list's toString.
	 */
	public void createBathHeadline(PageHolder holder, int column_id,
			int class_id, boolean isCreate) {
		Dao<Items, String> dao;
		Dao<ItemType, String> typeDao;
		Savepoint savePoint = null;
		List<Items> headlines = holder.getDataList();
		if (headlines == null || headlines.size() == 0) {
			return;
		}
		String headlines_tostring = headlines.toString();

		AndroidDatabaseConnection conn = null;
		try {
			dao = (Dao<Items, String>) getDao(Items.class);
			typeDao = (Dao<ItemType, String>) getDao(ItemType.class);
			SQLiteDatabase db = getWritableDatabase();
			conn = new AndroidDatabaseConnection(db, true);
			conn.setAutoCommit(false);
			dao.setAutoCommit(conn, false);
			savePoint = conn.setSavePoint(headlines_tostring);
			// Clears the marker on the row that ended the previous page so reads can run past it.
			if (holder.getItemid() > 0 || holder.getMorid() > -1) {
				updateMorid(class_id, holder.getItemid(), db);
			}
			// A fresh load seeds morid with the highest cached itemid for this class and column.
			if (isCreate) {
				holder.setMorid(queryMaxId(column_id, class_id,
						Integer.MAX_VALUE, db));
			}

			for (int i = 0; i < headlines.size(); i++) {
				ItemType type = new ItemType();
				Items headline = headlines.get(i);
				// Key is class id followed by item id as text, so class 4 and item 88 give "488".
				String itemtype_id = class_id + "" + headline.getId();
				type.setId(itemtype_id);
				type.setClass_id(class_id);
				type.setColumn_id(column_id);
				type.setItemid(Integer.valueOf(headline.getId()));
				// 如果集合大小 小于一页 说明读到最后，直接存
				if (headlines.size() < holder.pageSize) {
				} else {
					// For a full page, the last row is dropped if its id is not above morid;
					// otherwise its moreid and the holder's morid become the largest cached id
					// below it, so with morid 150 and a last id of 191 a cached 150 is stored as
					// the marker.
					if (i == headlines.size() - 1) {
						int id = Integer.valueOf(headline.getId());
						// 最后一条数据比原来最大的还小 则不进行存入操作
						if (id <= holder.getMorid()) {
							break;
						}
						int maxId = queryMaxId(column_id, class_id, id, db);
						holder.setMorid(maxId);
						type.setMoreid(maxId);
					}
				}
				typeDao.createOrUpdate(type);
				dao.createOrUpdate(headline);
			}
			dao.commit(conn);
			conn.commit(savePoint);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Errors end in a rollback only; the caller is not told, and morid may already
				// have changed.
				if (conn != null) {
					conn.rollback(savePoint);
					if (savePoint != null) {
						// Also end the transaction begun by setAutoCommit(false).
						conn.rollback(null);
					}
				}
			} catch (SQLException e1) {
				e1.printStackTrace();

			}
		}

	}

	/**
	 * Returns at most 10 rows below max_id, cut off after the first row with moreid above -1.
	 * Example: ids 30, 29 with moreid -1, 12 give both rows and set max_id and itemid to 29 and
	 * morid to 12.
	 */
	public PageHolder queryHeadline(PageHolder holder, int class_id,
			int column_id) {
		String sql = "select f.*,ft.moreid  from Items f,ItemType ft where f.id=ft.itemid and ft.class_id="
				+ class_id
				+ " and ft.column_id = "
				+ column_id
				+ " and f.id<"
				+ holder.getMax_id() + " order by f.id desc limit 0,10";
		List<Items> headlines = new ArrayList<Items>();
		List<Items> ftypes = queryObjcet(Items.class, sql);
		if (ftypes != null && ftypes.size() > 0) {
			for (int i = 0; i < ftypes.size(); i++) {
				Items f = ftypes.get(i);
				headlines.add(f);
				if (f.getMoreid() > -1) {
					break;
				}
			}
		}
		if (headlines.size() > 0) {
			Items type = headlines.get(headlines.size() - 1);
			holder.setMorid(type.getMoreid());
			holder.setItemid(type.getId());
			holder.setMax_id(type.getId());
			holder.setDataList(headlines);
		} else {
			// The existing list is cleared rather than replaced, so it must not be null.
			holder.getDataList().clear();
		}
		return holder;
	}

	/**
	 * Uses the given database or a readable one; returns 0 when the query throws.
	 */
	private int queryMaxId(int column_id, int class_id, int id,
			SQLiteDatabase db) {
		Cursor cursor = null;
		int maxid = 0;
		if (db == null) {
			db = getReadableDatabase();
		}
		String sql = "SELECT max(itemid) from ItemType  WHERE class_id="
				+ class_id + " and column_id = " + column_id
				+ " AND itemid<" + id;

		try {
			cursor = db.rawQuery(sql, null);
			cursor.moveToNext();
			maxid = cursor.getInt(0);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return maxid;
	}

	/**
	 * Writes moreid -1 for matching class_id and itemid, ignoring column; failures are only
	 * printed.
	 */
	private void updateMorid(int class_id, int itemid, SQLiteDatabase db) {
		if (db == null) {
			db = getWritableDatabase();
		}

		String sql = "UPDATE    ItemType set moreid=-1 WHERE class_id="
				+ class_id + "  AND itemid="

				+ itemid;

		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
