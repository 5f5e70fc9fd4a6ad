/*
 * Stores attachment files for posts in a local SQLite database per topic type, with type 0 for the
 * doc tables and type 1 for the pic tables. Each file row lives in a file table keyed by id, and a
 * bridge table links each file id to a post id (tid), a key and a paging marker (moreid).
 * saveFiles and deleteFiles write both tables, queryFiles joins them to rebuild MemailFile objects
 * page by page, and queryMaxKey and queryMinKey read a post's key range. All methods share two
 * writable handles that getDatabase opens lazily and caches in static fields until resetDatabases
 * closes them.
 */
package com.selrivo.youpu.app.topic.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicDao implements BaseColumns {

    /**
     * These column names are shared with TopicDbHelper's schema, and KEY is used in both tables,
     * so a joined row carries it twice.
     */
    public static final String KEY_ISIMG = "isImg";// 是否为图片
    public static final String KEY_FILESIZE = "filesize";// 文件大小
    public static final String KEY_FILEEXT = "fileext";// 文件后缀名
    public static final String KEY_NAME = "name";// 文件名
    public static final String KEY_PREVIEW = "preview";
    public static final String KEY_EXT = "ext";// 枚举值，与ext对应
    public static final String KEY_FILEPATH = "filepath";// 文件路径
    public static final String KEY = "key";// 文件key
    public static final String KEY_FVEXTDATA = "fvExtData";

    public static final String TID = "tid";
    public static final String FID = "fid";// 文件id，对应上面的
    public static final String MOREID = "moreid";

    /**
     * Cached handle for topic type 0, opened on first use by getDatabase and shared by every
     * method until resetDatabases.
     */
    private static SQLiteDatabase dadoDatabase = null;
    /**
     * Cached handle for topic type 1, with the same life cycle as the type 0 handle.
     */
    private static SQLiteDatabase mtaDatabase = null;

    /**
     * The name depends on the signed-in user and qz id: user 12 in qz 5 with type 0 gives
     * "12_5_doc_db". Any type other than 0 or 1 gives an empty name.
     */
    public static String getDbName(int topicType) {
        String dbName = "";
        switch (topicType) {
            // 文件临时存储表
            case 0:
                dbName = UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId() + "_doc_db";
                break;
            case 1:
                dbName = UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId() + "_pic_db";
                break;
        }

        return dbName;
    }

    /**
     * Returns {file table, bridge table} for the type, and TopicDbHelper creates its tables under
     * these same names. Any other type leaves both entries empty.
     */
    public static String[] getTableNames(int topicType) {
        String[] tableNames = new String[2];
        String tableName = "";
        String docTopicName = "";
        switch (topicType) {
            // 文件表
            case 0:
                tableName = "table_doc";
                docTopicName = "table_doc_topic";
                break;
            case 1:
                tableName = "table_pic";
                docTopicName = "table_pic_topic";
                break;
        }
        tableNames[0] = tableName;
        tableNames[1] = docTopicName;

        return tableNames;
    }

    /**
     * Writes every file and its bridge row inside one transaction, so the rows become visible
     * together when it ends after setTransactionSuccessful. A null or empty list returns before a
     * database is opened, and a type with no handle writes nothing.
     */
    public static void saveFiles(int topicType, List<MemailFile> listFile, int moreId, int tid) {
        if (listFile == null || listFile.size() == 0) {
            return;
        }
        SQLiteDatabase database = getDatabase(topicType);

        if (null != database) {
            database.beginTransaction();
            String[] tableNames = getTableNames(topicType);
            for (int i = 0; i < listFile.size(); i++) {
                MemailFile memailFile = listFile.get(i);
                // 文件表
                ContentValues docValues = new ContentValues();
                // The file table's id is its INTEGER PRIMARY KEY, so replace overwrites an earlier
                // row for the same file instead of adding a second one.
                docValues.put("id", memailFile.getId());
                // Booleans are stored as 1 or 0, and queryFiles turns "1" back into true.
                docValues.put(KEY_ISIMG, memailFile.isImg() ? 1 : 0);
                docValues.put(KEY_PREVIEW, memailFile.getPreview());
                docValues.put(KEY_NAME, memailFile.getName());
                docValues.put(KEY_FILESIZE, memailFile.getFilesize());
                docValues.put(KEY_FILEEXT, memailFile.getFileext());
                docValues.put(KEY_EXT, memailFile.getExt());
                docValues.put(KEY_FILEPATH, memailFile.getFilepath());
                docValues.put(KEY, memailFile.getKey());
                // Extra data is stored as a JSON string, and queryFiles parses it back into an
                // object before rebuilding the file.
                docValues.put(KEY_FVEXTDATA, GsonUtils.toJson(memailFile.getFvExtData()));

                database.replace(tableNames[0], null, docValues);

                // 文件/帖子桥接表
                ContentValues docTopicValues = new ContentValues();
                // fid is the bridge table's primary key, so a file links to one tid at a time:
                // saving the same id under another tid replaces its link.
                docTopicValues.put(FID, memailFile.getId());
                docTopicValues.put(TID, tid);
                docTopicValues.put(KEY, memailFile.getKey());
                // Only the last file of the batch carries moreId and the others get -1, so three
                // files saved with moreId 40 give bridge rows -1, -1, 40.
                if (i == (listFile.size() - 1)) {
                    docTopicValues.put(MOREID, moreId);
                } else {
                    docTopicValues.put(MOREID, -1);
                }

                database.replace(tableNames[1], null, docTopicValues);
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Deletes the listed files from the file table, and their links to tid from the bridge table.
     * A null or empty list returns before any SQL is built. Errors are printed and not rethrown.
     */
    public static void deleteFiles(int topicType, List<String> docIdList, int tid) {
        if (docIdList == null || docIdList.size() == 0) {
            return;
        }

        // one placeholder per id, bound below
        StringBuilder idSB = new StringBuilder();
        // For three ids the passes append "(" and "?,", then "?,", then "?)", giving "(?,?,?)". A
        // single id gives "(?)".
        for (int i = 0; i < docIdList.size(); i++) {
            if (i == 0) {
                idSB.append("(");
            }
            if (i != docIdList.size() - 1) {
                idSB.append("?").append(",");
            }
            if (i == docIdList.size() - 1) {
                idSB.append("?").append(")");
            }
        }
        // One argument array binds both statements because both reuse the same placeholder list.
        Object[] idArgs = docIdList.toArray();
        String[] tableNames = getTableNames(topicType);
        StringBuilder deleteDocsql = new StringBuilder();
        deleteDocsql.append("delete from ").append(tableNames[0]).append(" where ")
                .append("id").append(" in ").append(idSB.toString());

        // The bridge delete also filters by tid, so links to other posts are kept. The file-table
        // delete above has no tid filter.
        StringBuilder deleteTopicSql = new StringBuilder();
        deleteTopicSql.append("delete from ").append(tableNames[1]).append(" where ")
                .append(TopicDao.FID).append(" in ").append(idSB.toString())
                .append(" and ").append(TopicDao.TID).append(" =").append(tid);

        SQLiteDatabase database = getDatabase(topicType);
        if (null != database) {
            try {
                // The two statements run separately, not in a transaction, so if the second
                // throws, the file rows stay deleted.
                database.execSQL(deleteDocsql.toString(), idArgs);
                database.execSQL(deleteTopicSql.toString(), idArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one page of files for tid: rows whose id is below moreid, highest id first, at most
     * select_count of them. With moreid 100 and select_count 20, it reads ids from 99 downward and
     * stops after twenty matches. If the type has no handle or an error occurs, it returns
     * whatever rows were read so far, possibly none, and never null.
     */
    public static List<MemailFile> queryFiles(int tid, int moreid, int select_count, int topicType) {
        Cursor cursor = null;
        SQLiteDatabase database = getDatabase(topicType);
        List<MemailFile> files = new ArrayList<MemailFile>();
        try {
            String[] tableNames = getTableNames(topicType);
            String tableName = tableNames[0];
            String bridge = tableNames[1];
            StringBuilder sb = new StringBuilder();
            // select * lists the file table's columns first and the bridge's after them, so the
            // bridge's key overwrites the file's key in the JSON object built below.
            sb.append("select * from " + tableName + " doc, " + bridge)
                    .append(" topic where doc.")
                    .append("id")
                    .append("=topic.")
                    .append(TopicDao.FID)
                    .append("  and ")
                    .append("topic.")
                    .append(TopicDao.TID)
                    .append("=")
                    .append(tid)
                    .append(" and ")
                    .append("doc.")
                    .append("id")
                    .append("<")
                    .append(moreid)
                    .append(" order by doc.").append("id").append(" desc limit 0,").append(select_count);

            if (null != database) {
                cursor = database.rawQuery(sb.toString(), null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row becomes a JSON object keyed by column name, which GsonUtils then
                    // maps onto MemailFile's fields.
                    JSONObject memailFileObject = new JSONObject();
                    for (int column = 0; column < cursor.getColumnCount(); column++) {
                        // isImg was saved as 1 or 0, so only the text "1" becomes true.
                        if (KEY_ISIMG.equals(cursor.getColumnName(column))) {
                            memailFileObject.put(cursor.getColumnName(column),
                                    "1".equals(cursor.getString(column)));
                        } else {
                            memailFileObject.put(cursor.getColumnName(column),
                                    cursor.getString(column));
                        }

                        // Replaces the string put above with a parsed object, so fvExtData
                        // deserializes as a nested structure. This step is skipped for a NULL
                        // column.
                        if (KEY_FVEXTDATA.equals(cursor.getColumnName(column)) && cursor.getString(column) != null) {
                            memailFileObject.put(cursor.getColumnName(column), new JSONObject(cursor.getString(column)));
                        }
                    }
                    MemailFile file = GsonUtils.toObject(memailFileObject.toString(),
                            new TypeToken<MemailFile>() {
                            }.getType());
                    files.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the loop finishes or throws.
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * Returns the largest key linked to tid in the bridge table. With no rows for the tid, MAX
     * yields a single NULL row, which getInt reads here as 0. 0 is also returned when the type has
     * no handle or an error occurs.
     */
    public static int queryMaxKey(int tid, int topicType) {
        Cursor cursor = null;
        String[] tableNames = getTableNames(topicType);
        String bridge = tableNames[1];
        String sql = "SELECT max(" + KEY + ") FROM " + bridge + " WHERE " + TID + "=" + tid;
        SQLiteDatabase database = getDatabase(topicType);
        int maxKey = 0;
        try {
            if (null != database) {
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    // An aggregate query returns exactly one row, so the result of moveToNext is
                    // not checked.
                    cursor.moveToNext();
                    maxKey = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return maxKey;
    }

    /**
     * Works like queryMaxKey but uses MIN, with the same 0 default for a tid with no rows, a type
     * with no handle, and errors.
     */
    public static int queryMinKey(int tid, int topicType) {
        Cursor cursor = null;
        String[] tableNames = getTableNames(topicType);
        String bridge = tableNames[1];
        String sql = "SELECT min(" + KEY + ") FROM " + bridge + " WHERE " + TID + "=" + tid;
        SQLiteDatabase database = getDatabase(topicType);
        int minKey = 0;
        try {
            if (null != database) {
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    cursor.moveToNext();
                    minKey = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return minKey;
    }

    /**
     * Opens the handle for a type on the first call and returns the cached one afterwards. The
     * null check is repeated inside the lock on TopicDao.class, so a thread that waited on the
     * lock reuses the handle the first thread opened. Types other than 0 and 1 get null, and every
     * caller checks for it.
     */
    private static SQLiteDatabase getDatabase(int topicType) {
        SQLiteDatabase database = null;
        if (topicType == 0) {
            if (dadoDatabase == null) {
                synchronized (TopicDao.class) {
                    if (dadoDatabase == null) {
                        // The helper takes its file name from getDbName, so the handle belongs to
                        // the user and qz current at first use.
                        TopicDbHelper dbHelper = new TopicDbHelper(ESNBaseApplication.getInstance(), topicType);
                        dadoDatabase = dbHelper.getWritableDatabase();
                    }
                }
            }
            database = dadoDatabase;
        } else if (topicType == 1) {
            if (mtaDatabase == null) {
                synchronized (TopicDao.class) {
                    if (mtaDatabase == null) {
                        TopicDbHelper dbHelper = new TopicDbHelper(ESNBaseApplication.getInstance(), topicType);
                        mtaDatabase = dbHelper.getWritableDatabase();
                    }
                }
            }
            database = mtaDatabase;
        }

        return database;
    }

    /**
     * Closes and drops the cached handles. The next getDatabase builds a new helper, which takes its name
     * from the user and qz ids current at that time.
     */
    public static void resetDatabases() {
        if (dadoDatabase != null) {
            dadoDatabase.close();
        }
        if (mtaDatabase != null) {
            mtaDatabase.close();
        }
        dadoDatabase = null;
        mtaDatabase = null;
    }

}
