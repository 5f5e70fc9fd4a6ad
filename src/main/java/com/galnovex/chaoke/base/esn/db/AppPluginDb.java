/*
 * Keeps a per-user local SQLite database of AppPlugin rows, using the same lazily built,
 * class-locked singleton pattern as AppDb. The file name is fixed from the user and qz ids when
 * the instance is created, and clearInstance resets it. The readers return plugins sorted by
 * display_order, either all of them or only those of one type, where type 0 is treated as home and
 * type 1 as pop.
 */
package com.galnovex.chaoke.base.esn.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.AppPlugin;

import java.sql.SQLException;
import java.util.List;

public class AppPluginDb extends BaseDb{
	
	private static final int	DATABASE_VERSION	= 3;
	
	private static AppPluginDb sInstance;
	
	private AppPluginDb() {
		super(ESNBaseApplication.getContext(), getDBName(), DATABASE_VERSION);
	}
	
	public static AppPluginDb getInstance() {
		synchronized (AppPluginDb.class) {
			if (sInstance == null)
				sInstance = new AppPluginDb();
			return sInstance;
		}
	}
	
	public static void clearInstance() {
		synchronized (AppPluginDb.class) {
			sInstance = null;
		}
	}
	
	public static String getDBName() {
		// This is called each time a new instance is built, so the name reflects the ids current
		// at that moment.
		return UserInfoManager.getInstance().getMuserId()+"_"+UserInfoManager.getInstance().getQzId()+ "_app_plugin_info.db";
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, AppPlugin.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			try {
				// An upgrade discards every stored plugin and rebuilds the table empty.
				TableUtils.dropTable(connectionSource, AppPlugin.class, true);
				onCreate(database, connectionSource);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*-------------------------------------------------app start--------------------------------------------------------------*/
	
	/**
	 *  获取本地所有插件
	 * @return
	 */
	public List<AppPlugin> getAppPluginsFromLocal(){
		return queryForAllOrderby(AppPlugin.class, "display_order", true);
	}
	
	/**
	 *  获取本地放到home的插件
	 * @return
	 */
	public List<AppPlugin> getHomePluginsFromLocal(){
		return queryForAllOrderby(AppPlugin.class, "type", 0, "display_order", true);
	}
	
	/**
	 *  获取本地放到Pop的插件
	 * @return
	 */
	public List<AppPlugin> getPopPluginsFromLocal(){
		return queryForAllOrderby(AppPlugin.class, "type", 1, "display_order", true);
	}
	
	/**
	 *  按appid和类型查找本地插件，找不到时返回null
	 */
	public AppPlugin getPluginByAppidAndLocation(String appid,int type){
		// Loads every plugin and scans in memory rather than filtering in SQL. The first row whose
		// appid and type both match is returned, so any later duplicate is never returned.
		List<AppPlugin> list = queryForAll(AppPlugin.class);
		if(list != null && list.size()>0){
			for(AppPlugin appPlugin : list){
				if(appPlugin.getAppid().equals(appid) && appPlugin.getType() == type){
					return appPlugin;
				}
			}
		}
		
		return null;
	}
	
	/**
	 *  删除本地所有应用插件
	 */
	public void deleteAppsPlugins(){
		// The raw SQL relies on the AppPlugin table being named appplugin. Only the rows are
		// removed, and the table and file stay in place.
		execSQL("delete from appplugin");
	}
	
	/*-------------------------------------------------app end--------------------------------------------------------------*/


}
