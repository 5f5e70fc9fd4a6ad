/*
 * Keeps a per-user local SQLite database, through BaseDb and ORMLite, holding App and AppClassify
 * tables. getInstance builds one cached instance lazily. Its file name is taken from the user and
 * qz ids at that moment, so clearInstance must run when those ids change for the next getInstance
 * to open the matching file.
 */
package com.galnovex.chaoke.base.esn.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.AppClassify;

import java.sql.SQLException;
import java.util.List;

public class AppDb extends BaseDb{
	
	/**
	 * Raising this value makes onUpgrade drop and recreate both tables, which discards all locally
	 * stored apps and classifications.
	 */
	private static final int	DATABASE_VERSION	= 7;
	
	private static AppDb sInstance;
	
	private AppDb() {
		super(ESNBaseApplication.getContext(), getDBName(), DATABASE_VERSION);
	}
	
	public static AppDb getInstance() {
		// Locking on the class stops two threads from each creating an instance on the first call.
		synchronized (AppDb.class) {
			if (sInstance == null)
				sInstance = new AppDb();
			return sInstance;
		}
	}
	
	public static void clearInstance() {
		synchronized (AppDb.class) {
			sInstance = null;
		}
	}
	
	public static String getDBName() {
		// For example, muser id 42 and qz id 7 give 42_7_app_info.db, so each user and qz pair
		// keeps its own file.
		return UserInfoManager.getInstance().getMuserId()+"_"+UserInfoManager.getInstance().getQzId()+ "_app_info.db";
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, App.class);
			TableUtils.createTableIfNotExists(connectionSource, AppClassify.class);
		} catch (SQLException e) {
			// A failed creation is only printed, so callers meet the error later, on the missing
			// table.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// A downgrade changes nothing here.
		if (newVersion > oldVersion) {
			try {
				TableUtils.dropTable(connectionSource, App.class, true);
				TableUtils.dropTable(connectionSource, AppClassify.class, true);
				onCreate(database, connectionSource);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*-------------------------------------------------app start--------------------------------------------------------------*/
	
	/**
	 *  获取按显示顺序排序后第一个应用的显示顺序
	 * @return
	 */
	
	public Integer getBigeestOrder(){
		 
		 // Takes the first row of the list sorted by display_order and returns 0 when the query
		 // gives null or no rows. getSmallestOrder reads the last row of the same list.
		 List<App> items =  queryForAllOrderby(App.class,"display_order");
		 if(items != null && items.size()>0){
			 return items.get(0).getDisplay_order();
		 }
		 return 0;
	}
	
	/**
	 *  获取按显示顺序排序后最后一个应用的显示顺序
	 * @return
	 */
	public Integer getSmallestOrder(){
		 
		 List<App> items =  queryForAllOrderby(App.class,"display_order");
		 if(items != null && items.size()>0){
			 return items.get(items.size()-1).getDisplay_order();
		 }
		 return 0;
	}
	
	/**
	 *  从本地获取显示的应用
	 * @return
	 */
	public List<App> getAppsFromLocal(){
		List<App> apps = queryForAllOrderby(App.class, "is_store", 1, "display_order", true);
		return apps;
	}
	
	/**
	 *  从本地获取需要更新到服务器的应用
	 * @return
	 */
	public List<App> getAppsFromLocalToUpload(){
		return queryForAllOrderby(App.class, "display_order", true);
	}
	
	/**
	 *  删除本地所有应用
	 */
	public void deleteApps(){
		execSQL("delete from app");
	}
	
	/**
	 *  删除本地所有分类
	 */
	public void deleteAppClassis(){
		execSQL("delete from app_classify");
	}
	
	/*-------------------------------------------------app end--------------------------------------------------------------*/
	
}
