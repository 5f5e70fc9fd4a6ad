/*
 * Wraps one xUtils DbManager behind a lazily created singleton and gives the APM code insert,
 * query, update and delete helpers for its record tables. Every helper first checks that the
 * underlying SQLite database exists and is open, and only then calls DbManager. A DbException is
 * printed and turned into a fallback result (false, null or an empty list) rather than thrown.
 * Callers keep each table bounded by inserting, counting the rows with findAll and trimming with
 * deleteLimt.
 */
package com.galnovex.uap.apm.database;

import com.galnovex.uap.apm.database.apmtables.ApmActionInfo;
import com.galnovex.uap.apm.database.apmtables.ApmAppInfo;
import com.galnovex.uap.apm.database.apmtables.ApmCrashInfo;
import com.galnovex.uap.apm.database.apmtables.ApmNetInfo;
import com.galnovex.uap.apm.database.apmtables.ApmViewInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ApmDBUtils {
	private static ApmDBUtils apmDBUtils = null;
	private DbManager db;
	/**
	 * Number of rows deleteLimt removes at a time once a table reaches MAX_NUM; with these values
	 * a table at 1500 rows drops to 1000.
	 */
	public static int LIMT_NUM = 500;  //删除数据库记录
	public static int MAX_NUM = 1500;	//数据库最大记录
	public static String DB_NAME = "iUAPAppAnalyze.db";
	public static int DB_VERSION = 1;
	/**
	 * Synchronized so that concurrent first calls share one instance; the name and version are
	 * used only on the first call, and later arguments are ignored.
	 */
	public synchronized static ApmDBUtils getInstance(String dbName, int dbVersion){
		if(apmDBUtils == null){
			apmDBUtils = new ApmDBUtils(dbName,dbVersion);
		}
		return apmDBUtils;
	}

	private ApmDBUtils(String dbName, int dbVersion){
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
				.setDbName(dbName)//创建数据库的名称
				.setDbVersion(dbVersion)//数据库版本号
				.setDbOpenListener(new DbManager.DbOpenListener() {
					@Override
					public void onDbOpened(DbManager db) {
						// 开启WAL
						db.getDatabase().enableWriteAheadLogging();
					}
				})
				.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager db,
										  int oldVersion, int newVersion) {

					}
				});//设置数据库的更新操作

		// x.getDb opens or creates the database described by daoConfig, with WAL turned on each
		// time it is opened.
		db = x.getDb(daoConfig);

	}

	@SuppressWarnings("unchecked")
	public List<?> findAll(Class<?> cls) {
		// Stays empty when the database is closed or the query throws, so callers get an empty
		// list instead of an exception.
		List<?> infos = new ArrayList();
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				infos = db.findAll(cls);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return infos;
	}

	public boolean insert(Object entity) {
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				db.save(entity);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads every row of cls and, only when the count is at least max, deletes the first delnum
	 * rows in the order findAll returned them. For example, 1500 rows with max 1500 and delnum 500
	 * leaves 1000. Returns false when nothing was deleted.
	 */
	@SuppressWarnings("unchecked")
	public boolean deleteLimt(Class<?> cls, int max,int delnum) {
		try {
			if (db.getDatabase() != null && db.getDatabase().isOpen()) {
				List list = db.findAll(cls);
				if (list.size() >= max) {
					List sublist = list.subList(0, delnum);
					db.delete(sublist);
					return true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean deleteAll(Class<?> cls) {
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				db.delete(cls);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean deleteOne(Object entity) {
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				db.delete(entity);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean update(Class<?> cls, String key, String value,
                          String key2, String value2) {
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				// Every row whose key column equals value gets column key2 set to value2; true
				// means no exception was thrown, not that a row matched.
				db.update(cls, WhereBuilder.b(key, "=", value), new KeyValue(
						key2, value2));
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean update(Class<?> cls, String key, String value,
                          KeyValue... params) {
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				db.update(cls, WhereBuilder.b(key, "=", value), params);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public ApmNetInfo findLastNet(String url) {
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				// orderBy on pkid with true sorts descending, so the newest row inserted for this
				// url comes first.
				return db.selector(ApmNetInfo.class).where("url", "=", url).orderBy("pkid",true).findFirst();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Object findFirst(Class<?> cls) {
		Object object = null;
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				object = db.findFirst(cls);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return object;
	}

	public Object findByKey(Class<?> cls, String key,String id) {
		Object object = null;
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				object = db.selector(cls).where(key, "=", id).findFirst();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return object;
	}

	//获取表的最后一条数据并按规则查询
	public Object findTermLast(Class<?> cls, String orderKey,String key, String value) {
		Object object = null;
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				// Among rows where key equals value, returns the one with the largest orderKey, or
				// null when none match.
				object = db.selector(cls).orderBy(orderKey,true).where(WhereBuilder.b(key,"=",value)).findFirst();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	//获取表的最后数据行
	public Object findLast(Class<?> cls, String orderKey) {
		Object object = null;
		try {
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				object = db.selector(cls).orderBy(orderKey,true).findFirst();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	//删除库中的数据表
	public boolean dropDB(){
		try {
			// Drops the five APM tables; the database file itself stays.
			if(db.getDatabase()!=null && db.getDatabase().isOpen()){
				db.dropTable(ApmActionInfo.class);
				db.dropTable(ApmAppInfo.class);
				db.dropTable(ApmCrashInfo.class);
				db.dropTable(ApmNetInfo.class);
				db.dropTable(ApmViewInfo.class);
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

}
