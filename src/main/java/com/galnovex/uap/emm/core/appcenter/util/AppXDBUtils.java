/*
 * Wraps one xUtils database that stores EmmAppInfo rows keyed by an appid column, reached through
 * a lazily created shared instance. Each query or write catches DbException, prints it and reports
 * failure through its return value: null, an empty list or false.
 */
package com.galnovex.uap.emm.core.appcenter.util;

import android.text.TextUtils;

import com.galnovex.uap.emm.core.appcenter.database.xAppTables.EmmAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * xUtils 数据库框架封装
 */
public class AppXDBUtils {

    // 数据库管理器
    private DbManager db;

    // 数据库名
    private static final String DATABASE_NAME = "emm.app2.db";
    // 数据库版本
    private static final int DATABASE_VERSION = 1;

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static AppXDBUtils appXDBUtils = null;

    /**
     * Synchronized so that concurrent first calls build only one instance; the username matters
     * only on that first call, and later arguments are ignored.
     */
    public static synchronized AppXDBUtils getInstance(String username) {
        if (appXDBUtils == null) {
            appXDBUtils = new AppXDBUtils(username);
        }
        return appXDBUtils;

    }

    private AppXDBUtils(String username) {
        // 创建数据库
        String dbName;
        if (TextUtils.isEmpty(username)) {
            dbName = DATABASE_NAME;
        } else {
            dbName = "" + DATABASE_NAME;
        }
        // The open listener turns on write-ahead logging each time the database opens, which lets
        // reads run while a write is in progress; the upgrade listener does nothing when the
        // version changes.
        db = x.getDb(new DbManager.DaoConfig()
                // 设置数据库名
                .setDbName(dbName)
                // 设置数据库版本
                .setDbVersion(DATABASE_VERSION)
                // 设置数据库开始监听
                .setDbOpenListener(new DbManager.DbOpenListener() {

                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                // 设置数据库更新监听
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {

                    @Override
                    public void onUpgrade(DbManager db, int oldVersion,
                                          int newVersion) {
                    }
                }));
    }

    /*********************** XUtils ORM 框架数据库操作 ***********************/


    /**
     * @param appid - 条件
     */
    public EmmAppInfo find(String appid) {

        // Returns the first row whose appid matches, or null when none match or the query fails.
        EmmAppInfo obj = null;

        try {
            obj = db.selector(EmmAppInfo.class).where("appid", "=", appid)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return obj;

    }

    /**
     * @param clazz - Class
     */
    public List<EmmAppInfo> findAll(Class<?> clazz) {

        List objList = new ArrayList<EmmAppInfo>();

        try {

            // When the underlying database is missing or closed, the empty list is returned
            // without a query.
            if (db.getDatabase() != null && db.getDatabase().isOpen()) {
                objList = db.findAll(clazz);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return objList;
    }

    /**
     * @param obj - 插入对象
     * @return 插入状态
     */
    public boolean insert(EmmAppInfo obj) {
        boolean status = false;
        try {
            // True only when save completes without throwing.
            db.save(obj);
            status = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * @param appid - 条件
     * @return 删除状态
     */
    public boolean deleteOne(String appid) {
        boolean status = false;
        try {
            // Reports true whenever no exception is thrown, including when no row matched the
            // appid.
            db.delete(EmmAppInfo.class, WhereBuilder.b("appid", "=", appid));
            status = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;

    }

    /**
     * @param clazz - Class
     * @return 删除状态
     */
    public boolean deleteAll(Class<?> clazz) {
        boolean status = false;
        try {
            // Removes every row of clazz's table but keeps the table itself.
            db.delete(clazz);
            status = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;

    }

    /**
     * 清空所有数据库中的表
     * @return 清空状态
     */
    public boolean dropDB() {
        boolean status = false;
        try {
            // Returns false only when xUtils throws DbException.
            db.dropDb();
            status = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;

    }
}
