/*
 * Stores download records in a per-user SQLite table and reads them back as DownLoadData objects.
 * Every call that uses the shared database goes through getConnection, which rebuilds its helper
 * whenever the name from getDBName changes, so switching users sends later calls to a different
 * file. Most readers and writers synchronize on the class, while updataInfos and updateInfo take a
 * separate ReentrantLock instead. Lookups by the fid and filename pair run through
 * querySelectionArgs, and createOrUpdate chains queryCount, delFile and saveInfos to replace a
 * matching row. getOldList reads type 1 rows from one base database per entry in the user's
 * QuanziData list.
 */
package com.galnovex.chaoke.base.esn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galderel.http.download.DownLoadData;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TransportInfo {
    public static final String TABLE_NAME = "download_info";
    public static final int DB_VERSION = 2;

    public static String getDBName() {
        // For a user id of 42 this gives "42_download_db", so each user's records sit in a
        // separate file.
        return UserInfoManager.getInstance().getMuserId() + "_download_db";
    }

    /**
     * sDbHelper and sDbName are read and written only inside the synchronized getConnection and
     * clear, so the class monitor guards them.
     */
    private static TransportDbHelper sDbHelper;
    private static String sDbName;

    public static synchronized SQLiteDatabase getConnection() {

        // One helper is kept per database name and rebuilt when the current user's database changes
        // or after clear.
        String name = getDBName();
        if (sDbHelper == null || !name.equals(sDbName)) {
            // The old helper is closed before it is replaced, so the previous user's connection
            // does not stay open.
            clear();
            sDbHelper = new TransportDbHelper(ESNBaseApplication.getInstance());
            sDbName = name;
        }
        // On repeat calls the kept helper hands back its already-open database instead of opening
        // a new one.
        return sDbHelper.getWritableDatabase();
    }

    /** Closes the kept helper; CacheCleaner.clearAll calls it after deleting the database file. */
    public static synchronized void clear() {
        if (sDbHelper != null) {
            sDbHelper.close();
        }
        // Setting the field to null forces the next getConnection to build a fresh helper, even
        // when the name has not changed.
        sDbHelper = null;
    }

    /**
     * 文件是否已经下载记录
     */
    public synchronized static boolean isHasInfos(String url) {
        Cursor cursor = null;
        // Starting at -1 means a failed query or an empty cursor makes the method return false.
        int count = -1;
        SQLiteDatabase db = getConnection();

        try {
            String sql = "select count(*)  from " + TABLE_NAME + " where " + DownLoadColumns.URL + "=?";
            cursor = db.rawQuery(sql, new String[]{url});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The result is true only when no row has this url, so true means the url is not yet
        // recorded.
        return count == 0 ? true : false;
    }


    public synchronized static void saveInfos(List<DownLoadData> infos) {
        SQLiteDatabase database = getConnection();
        try {
            // No transaction wraps the loop, so an exception stops it and the rows inserted before
            // it stay in the table.
            for (DownLoadData info : infos) {
                // Only eight columns are written here; file type, random id, file extension, fts
                // and fid are left at their column defaults.
                String sql = "insert into "
                        + TABLE_NAME
                        + "(" + DownLoadColumns.FILENAME + "," + DownLoadColumns.SIZE + ","
                        + DownLoadColumns.COMPELETE_SIZE + "," + DownLoadColumns.URL + ","
                        + DownLoadColumns.TIME + "," + DownLoadColumns.PROGRESS + ","
                        + DownLoadColumns.TYPE + "," + DownLoadColumns.EXTFLAG +")"
                        + " values (?,?,?,?,?,?,?,?)";
                Object[] bindArgs = {info.getFilename(), info.getSize(),
                        info.getCompeleteSize(), info.getUrl(), info.getTime(), info.getProgress(),info.getType(), info.getExtflag()};
                database.execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void saveInfos(DownLoadData info) {
        SQLiteDatabase database = getConnection();
        try {

            // This single-record insert writes all thirteen columns, including the random id that
            // updateInfo and delByRandomId later match on.
            String sql = "insert into "
                    + TABLE_NAME
                    + "(" + DownLoadColumns.FILENAME + "," + DownLoadColumns.SIZE + ","
                    + DownLoadColumns.COMPELETE_SIZE + "," + DownLoadColumns.URL + ","
                    + DownLoadColumns.TIME + "," + DownLoadColumns.PROGRESS + ","
                    + DownLoadColumns.TYPE + "," + DownLoadColumns.FILETYPE + "," + DownLoadColumns.RANDOMID +
                    "," + DownLoadColumns.EXTFLAG + "," + DownLoadColumns.FILEEXT + "," + DownLoadColumns.FTS + "," +
                    DownLoadColumns.FID + ")" + " values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] bindArgs = {info.getFilename(), info.getSize(),
                    info.getCompeleteSize(), info.getUrl(), info.getTime(), info.getProgress(),info.getType(), info.getFileType(), info.getRandomId(),
                    info.getExtflag(), info.getFileext(),info.getFilets(),info.getFid()};
            database.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<DownLoadData> getOldList(Context context) {
        List<QuanziData> list = UserInfoManager.getInstance().getQzList();
        ArrayList<DownLoadData> allList = new ArrayList<DownLoadData>();
        ArrayList<DownLoadData> fileList = new ArrayList<DownLoadData>();
        try{
        // If the user has no QuanziData entries, an empty list is returned without opening any
        // database.
        if (list != null && list.size() > 0) {
            for (QuanziData data : list) {
                String DATABASE_NAME = UserInfoManager.getInstance().getMuserId() + "_" + data.getId() + "_base_db";
                context.getDatabasePath(DATABASE_NAME);
                // Each base database gets its own helper, separate from the one getConnection
                // keeps, so closing it leaves the shared connection open.
                SQLiteDatabase database = new DbSQLiteOpenHelper(ESNBaseApplication.getInstance(), DATABASE_NAME).getWritableDatabase();
                // Only type 1 rows are collected; an exception for one entry ends the loop but
                // keeps what was already added to allList.
                List<DownLoadData> tempList = getOldInfos(database,1);
                database.close();
                allList.addAll(tempList);
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        allList.addAll(fileList);

        return allList;
    }

    /**
     * The caller supplies and owns the database, so this method takes no lock and does not close
     * it.
     */
    public static List<DownLoadData> getOldInfos(SQLiteDatabase db,int type) {
        List<DownLoadData> list = new ArrayList<DownLoadData>();
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append(DownLoadColumns._ID);
            query.append(", ");
            query.append(DownLoadColumns.FILENAME);
            query.append(", ");
            query.append(DownLoadColumns.SIZE);
            query.append(", ");
            query.append(DownLoadColumns.COMPELETE_SIZE);
            query.append(", ");
            query.append(DownLoadColumns.URL);
            query.append(", ");
            query.append(DownLoadColumns.TIME);
            query.append(", ");
            query.append(DownLoadColumns.PROGRESS);
            query.append(", ");
            query.append(DownLoadColumns.TYPE);
            query.append(", ");
            query.append(DownLoadColumns.FILETYPE);
            query.append(", ");
            query.append(DownLoadColumns.RANDOMID);
            query.append(", ");
            query.append(DownLoadColumns.EXTFLAG);
            query.append(", ");
            query.append(DownLoadColumns.FID);
            query.append(" FROM ");
            query.append(TABLE_NAME);
            query.append(" where ");
            query.append(DownLoadColumns.TYPE);
            query.append("=?");
            query.append(" order by ");
            query.append(DownLoadColumns.TIME);
            query.append(" desc");
            // Rows come back newest first because of the descending order on time.
            cursor = db.rawQuery(query.toString(), new String[]{String.valueOf(type)});

            while (cursor.moveToNext()) {
                // Columns 0 to 9 feed the constructor in select order; column 10 is extflag and
                // column 11 is fid, which is read by name below.
                DownLoadData data = new DownLoadData(cursor.getInt(0), cursor.getString(1),
                        cursor.getLong(2), cursor.getLong(3), cursor.getString(4),
                        cursor.getLong(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
                data.setFid(cursor.getString(cursor.getColumnIndex(DownLoadColumns.FID)));
                data.setExtflag(cursor.getInt(10));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 创建或更新
     */
    public synchronized static void createOrUpdate(DownLoadData downLoadData) {
        // The update is a delete followed by an insert, so the new row gets a new _id; the class
        // monitor keeps other synchronized calls from running between the steps.
        int count = queryCount(downLoadData.getFid(),downLoadData.getFilename());
        if (count > 0) {
            delFile(downLoadData.getFid(),downLoadData.getFilename());
        }
        saveInfos(downLoadData);
    }

    public synchronized static void delFile(String fid, String filename) {
        SQLiteDatabase db = getConnection();
        try {
            // Every row matching both fid and filename is removed, not just the first.
            db.delete(TABLE_NAME, DownLoadColumns.FID + " = ? and " +
                    DownLoadColumns.FILENAME + " = ?", new String[]{fid,filename});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询文件大小
     */
    public synchronized static int queryFileSize(String fid, String filename) {
        // Only the first matching row is read, and -1 is returned when none match.
        Cursor cursor = querySelectionArgs(new String[]{DownLoadColumns.SIZE}, fid, filename);
        int result = -1;
        try {
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex(DownLoadColumns.SIZE));
                break;
            }
        } finally {
            cursor.close();
        }
        return result;
    }
    /**
     * 查询记录数
     */
    public synchronized static int queryCount(String fid, String filename) {
        // Counts the matching rows by walking the cursor, giving 0 when none exist.
        Cursor cursor = querySelectionArgs(new String[]{DownLoadColumns.FILENAME}, fid, filename);
        int result = 0;
        try {
            while (cursor.moveToNext()) {
               result++;
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public synchronized static Cursor queryAllSelection(String fid,String filename) {
        // The cursor is returned open, so the caller must close it, and reading it happens after
        // the class monitor has been released.
        Cursor cursor = querySelectionArgs(new String[]{DownLoadColumns.FILENAME, DownLoadColumns._ID,
                        DownLoadColumns.COMPELETE_SIZE, DownLoadColumns.EXTFLAG, DownLoadColumns.FID,
                        DownLoadColumns.FILETYPE, DownLoadColumns.PROGRESS, DownLoadColumns.RANDOMID,
                        DownLoadColumns.SIZE, DownLoadColumns.TIME, DownLoadColumns.TYPE, DownLoadColumns.URL},
                fid,filename);
        return cursor;
    }

    public synchronized static String queryFileTs(String fid, String filename) {
        Cursor cursor = querySelectionArgs(new String[]{DownLoadColumns.FTS}, fid, filename);
        // An empty string is returned when no row matches.
        String result = "";
        try {
            while (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex(DownLoadColumns.FTS));
                break;
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public synchronized static Cursor querySelectionArgs(String[] strings, String fid, String filename) {

        // A row matches only when both fid and filename are equal; the caller owns the returned
        // cursor, and each helper above closes it in a finally block.
        Cursor cursor = getConnection().query(TABLE_NAME, strings, DownLoadColumns.FID + " = ? and " +
                DownLoadColumns.FILENAME + " = ?", new String[]{fid,filename}, null, null, null);
        return cursor;
    }


    /**
     * Column names shared by every query and insert in this class; COMPELETE_SIZE maps to the
     * column "complete_size".
     */
    public final static class DownLoadColumns {
        public static final String _ID = "_id";
        public static final String FILENAME = "filename";
        public static final String RANDOMID = "randomId";
        public static final String SIZE = "size";
        public static final String COMPELETE_SIZE = "complete_size";
        public static final String URL = "url";
        public static final String PROGRESS = "progress";
        public static final String TYPE = "type";
        public static final String FILETYPE = "file_type";
        public static final String TIME = "time";
        public static final String EXTFLAG = "extflag";
        public static final String FILEEXT = "fileext";
        public static final String FTS = "fts";
        public static final String FID = "fid";
        public static final String EXTENSION = "extension";
    }

    /**
     * Works like getOldInfos but on the shared connection, and also selects fileext at index 11,
     * which shifts fid to index 12.
     */
    public synchronized static List<DownLoadData> getInfos(int type) {
        List<DownLoadData> list = new ArrayList<DownLoadData>();
        SQLiteDatabase db = getConnection();
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT ");
            query.append(DownLoadColumns._ID);
            query.append(", ");
            query.append(DownLoadColumns.FILENAME);
            query.append(", ");
            query.append(DownLoadColumns.SIZE);
            query.append(", ");
            query.append(DownLoadColumns.COMPELETE_SIZE);
            query.append(", ");
            query.append(DownLoadColumns.URL);
            query.append(", ");
            query.append(DownLoadColumns.TIME);
            query.append(", ");
            query.append(DownLoadColumns.PROGRESS);
            query.append(", ");
            query.append(DownLoadColumns.TYPE);
            query.append(", ");
            query.append(DownLoadColumns.FILETYPE);
            query.append(", ");
            query.append(DownLoadColumns.RANDOMID);
            query.append(", ");
            query.append(DownLoadColumns.EXTFLAG);
            query.append(", ");
            query.append(DownLoadColumns.FILEEXT);
            query.append(", ");
            query.append(DownLoadColumns.FID);
            query.append(" FROM ");
            query.append(TABLE_NAME);
            query.append(" where ");
            query.append(DownLoadColumns.TYPE);
            query.append("=?");
            query.append(" order by ");
            query.append(DownLoadColumns.TIME);
            query.append(" desc");
            cursor = db.rawQuery(query.toString(), new String[]{String.valueOf(type)});

            while (cursor.moveToNext()) {
                DownLoadData data = new DownLoadData(cursor.getInt(0), cursor.getString(1),
                        cursor.getLong(2), cursor.getLong(3), cursor.getString(4),
                        cursor.getLong(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9));
                data.setFid(cursor.getString(cursor.getColumnIndex(DownLoadColumns.FID)));
                // Index 10 is still extflag here because fileext and fid come after it in the
                // select list.
                data.setExtflag(cursor.getInt(10));
                data.setFileext(cursor.getString(cursor.getColumnIndex(DownLoadColumns.FILEEXT)));
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Shared only by updataInfos and updateInfo, and independent of the class monitor the
     * synchronized methods use.
     */
    static ReentrantLock updateLock = new ReentrantLock();

    /**
     * 更新下载信息表
     */
    public static void updataInfos(long downloadDataSize,
                                   int index, String filename) {
        // skip the update if another thread is already writing
        if (updateLock.tryLock()) {
            try {
                SQLiteDatabase db = getConnection();
                ContentValues contentValues = new ContentValues();
                // Rows are matched by filename alone, so every row with that name gets the same
                // complete size and progress, whatever its fid.
                contentValues.put(DownLoadColumns.COMPELETE_SIZE,
                        downloadDataSize);
                contentValues.put(DownLoadColumns.PROGRESS, index);
                // String.valueOf turns a null filename into the text "null", so a null argument
                // matches only rows stored with that literal name.
                db.update(TABLE_NAME, contentValues, "filename"
                        + "=?", new String[]{String.valueOf(filename)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updateLock.unlock();
            }
        }
    }

    /**
     * 更新下载信息表
     */
    public static void updateInfo(String fid, String url, String fileext, String randomId) {
        // Uses the same lock as updataInfos and waits for it, so this update is never dropped.
        // This lock is separate from the class monitor, so these updates can
        // overlap with the synchronized methods.
        updateLock.lock();
        {
            try {
                SQLiteDatabase db = getConnection();
                ContentValues contentValues = new ContentValues();
                contentValues.put(DownLoadColumns.FID, fid);
                contentValues.put(DownLoadColumns.URL, url);
                contentValues.put(DownLoadColumns.FILEEXT, fileext);
                // Rows are located by randomId, which only the single-record saveInfos writes, so
                // rows inserted through the list version do not match here.
                db.update(TABLE_NAME, contentValues, DownLoadColumns.RANDOMID
                        + "=?", new String[]{String.valueOf(randomId)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updateLock.unlock();
            }
        }
    }

    /**
     * 删除下载信息表
     */
    public synchronized static void delete(String filename) {
        SQLiteDatabase database = getConnection();
        try {
            // Removes every row with this filename regardless of fid, unlike delFile, which also
            // matches the fid.
            database.delete(TABLE_NAME, "filename" + "=?",
                    new String[]{String.valueOf(filename)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除下载信息表
     */
    public synchronized static void delByRandomId(String id) {
        SQLiteDatabase database = getConnection();
        try {
            // A null id becomes the text "null" through String.valueOf, matching only rows whose
            // randomId holds that text.
            database.delete(TABLE_NAME, DownLoadColumns.RANDOMID + "=?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void deleteAll(int type, String deleteIDList) {
        SQLiteDatabase database = getConnection();
        try {
            // deleteIDList is placed into the statement as written, so "3,7,9" with type 1 gives
            // "delete from download_info where _id in(3,7,9) and type=1".
            String sql = "delete from " + TABLE_NAME + " where _id in(" + deleteIDList + ")" + " and type=" + type;
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is not synchronized; only the query inside querySelectionArgs holds the class
     * monitor, and -1 is returned when no row matches.
     */
    public static int queryProgress(String fid, String fileName) {
        Cursor cursor = querySelectionArgs(new String[]{DownLoadColumns.PROGRESS}, fid, fileName);
        int result = -1;
        try {
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex(DownLoadColumns.PROGRESS));
                break;
            }
        } finally {
            cursor.close();
        }
        return result;

    }
}
