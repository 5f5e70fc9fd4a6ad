/*
 * Wipes per-user local data: app file and cache directories, the image, voice, download and log
 * caches, named databases, shared preferences and in-memory singletons. clearAll runs these in a
 * fixed order (files, databases, preferences, then memory caches), while logout only clears the
 * islogin preference and resets login, user and some database instances, deleting no files. The
 * class is a lazily created singleton, and its public methods are synchronized on that instance,
 * so clearAll and logout never run at the same time. clearInstances runs twice within clearAll:
 * once after the database files are deleted and again at the end.
 */
package com.selrivo.youpu.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.app.topic.db.TopicDao;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.contacts.biz.ContactsCacheManager;
import com.selrivo.youpu.contacts.db.ContactsMemberDb;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.DbInfo;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.db.TransportInfo;
import com.galnovex.chaoke.base.esn.draft.DraftDbHelper;
import com.galnovex.chaoke.base.esn.draft.DraftInfo;
import com.galnovex.chaoke.base.esn.manager.DatabaseManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.manager.VoiceManager;
import com.galnovex.chaoke.base.esn.util.DownloadUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.sns.im.db.GroupMemberInfo;

import java.io.File;

/**
 * 缓存清理工具，针对用户信息
 */
public class CacheCleaner {
    private static CacheCleaner instance;

    private CacheCleaner() {
    }

    /**
     * Uses double-checked locking on the class object, so the instance is created only under the
     * lock.
     */
    public static CacheCleaner getInstance() {
        if (instance == null) {
            synchronized (CacheCleaner.class) {
                if (instance == null) {
                    instance = new CacheCleaner();
                }
            }
        }

        return instance;
    }

    public synchronized void clearAll(Context context) {
        // Files and databases are deleted before the in-memory caches and instances are reset at
        // the end.
        clearFileDirs(context);
        clearDatabases(context);
        clearSharedPrefs(context);

        clearCaches();
    }

//--------------------------------------------文件目录资源--------------------------------------------//

    /**
     * 清理各个目录
     */
    private synchronized void clearFileDirs(Context context) {
        clearFilesDir(context);
        clearExternalFilesDir(context);

        clearCacheDir(context);
        clearExternalCacheDir(context);

        clearMediaCaches();
    }



//----------------------------------------------data/data/files----------------------------------------------//

    private void clearFilesDir(Context context) {
        File filePath = context.getFilesDir();
        FileUtil.deleteFile(filePath);
    }

//----------------------------------------------data/data/cache----------------------------------------------//

    private void clearCacheDir(Context context) {
        File cachePath = context.getCacheDir();
        FileUtil.deleteFile(cachePath);
    }

//----------------------------------------------sdcard/Android/data/<package>/cache----------------------------------------------//

    private void clearExternalCacheDir(Context context) {
        // External storage is touched only while it is mounted. Otherwise this directory is
        // skipped without any error.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalCachePath = context.getExternalCacheDir();
            FileUtil.deleteFile(externalCachePath);
        }
    }

//----------------------------------------------sdcard/Android/data/<package>/files----------------------------------------------//

    private void clearExternalFilesDir(Context context) {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // A null type gives the root of the app's external files directory, not one of its
            // subfolders.
            File externalFilePath = context.getExternalFilesDir(null);
            FileUtil.deleteFile(externalFilePath);
        }
    }

//----------------------------------------------多媒体缓存----------------------------------------------//

    private void clearMediaCaches() {
        // 图片下载缓存
        try {
            // Any exception here, for example from an ImageLoader that was never initialised, is
            // printed so the voice, download and log caches are still cleared.
            ImageLoader.getInstance().clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // voice cache
        VoiceManager.clearCache();

        // download cache
        DownloadUtil.clearDownloadCache();

        // runtime log dir
        FileUtil.deleteFile(new File(StorageUtil.LOG_DIR));
    }

//--------------------------------------------数据库资源--------------------------------------------//

    private synchronized void clearDatabases(Context context){
        // Each database is removed by deleting its file, which each helper class locates by name.
        deleteDatabase(context, MailDb.getDBName());// 邮箱
        deleteDatabase(context, GroupMemberInfo.getDBName());// 群用户数据
        deleteDatabase(context, DraftInfo.getDBName());//草稿

        // 工作圈
        deleteDatabase(context, FeedInfo.getDBName());
        // 通讯录
        deleteDatabase(context, ESNContactsInfo.getDBName());
        // 后备数据库
        deleteDatabase(context, TopicDao.getDbName(0));
        deleteDatabase(context, TopicDao.getDbName(1));
        // 用户信息和已读状态
        deleteDatabase(context, DbInfo.getDBName());
        deleteDatabase(context, TransportInfo.getDBName());
        // 用户会话成员
        deleteDatabase(context, ContactsMemberDb.getInstance().getDBName());

        // This drops the database singletons that refer to the files just deleted.
        clearInstances();
    }

    /**
     * 删除指定数据库
     */
    private void deleteDatabase(Context context, String databaseName) {
        // getDatabasePath resolves the bare name to its file in the app's databases directory.
        FileUtil.deleteFile(context.getDatabasePath(databaseName));
    }

//--------------------------------------------sharedpref--------------------------------------------//

    private synchronized void clearSharedPrefs(Context context) {
        // shared_prefs sits beside the files directory, so for a files path like
        // /data/data/<package>/files this gives /data/data/<package>/shared_prefs.
        File sharedPrefs = new File(context.getFilesDir().getParent() + File.separator + "shared_prefs");
        FileUtil.deleteFile(sharedPrefs);
    }

//--------------------------------------------内存缓存：注意先后顺序--------------------------------------------//

    private synchronized void clearCaches() {
        // 图片缓存
        try {
            // The memory cache is cleared inside its own try block, so a failure here does not
            // stop the data caches below from clearing.
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 内存数据缓存map
        DataCache.getInstance().clearInstance();
        ContactsCacheManager.getInstance().clear();

        clearInstances();
    }

    /**
     * Resets the database and DAO singletons in the order listed. It is shared by clearDatabases
     * and clearCaches, so calling it twice must be harmless.
     */
    private void clearInstances() {
        // 用户信息数据
        DatabaseManager.clearInstance();//所有db保存
        DraftDbHelper.clearInstance();
        // 工作圈清除实例
        FeedInfo.clear();
        ESNContactsInfo.clear();
        // 后备数据库
        TopicDao.resetDatabases();
        //用户信息和已读未读状态
        DbInfo.clear();
        TransportInfo.clear();
    }

//--------------------------------------------用户登出--------------------------------------------//

    public synchronized void logout() {
        Context context = ESNBaseApplication.getContext();
        // apply writes the flag in the background, so the login reset below does not wait for the
        // disk write.
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("islogin", false);
        edit.apply();

        // 清除登录信息
        UserInfoManager.getInstance().clearLoginInfo();

        // Unlike clearAll, this path also resets AppDb and UserInfoManager, but it deletes no
        // files, databases or other preferences.
        UserInfoManager.getInstance().clear();
        // 内存数据缓存
        DataCache.getInstance().clearInstance();
        // 用户信息数据
        DatabaseManager.clearInstance();
        // 工作圈清除实例
        FeedInfo.clear();
        // 应用数据库
        AppDb.clearInstance();
    }
}
