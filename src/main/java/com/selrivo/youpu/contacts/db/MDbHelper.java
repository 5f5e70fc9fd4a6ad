/*
 * An ORMLite SQLite open helper that creates and upgrades the table for ContactsMember and offers
 * generic insert, update, delete and query helpers for any mapped class. Every helper gets its Dao
 * through getDao, which caches one Dao per class simple name under a lock. Most failures are
 * logged and turned into -1, 0, null or an empty list instead of being thrown. The raw-SQL queries
 * (queryLike, queryPreEq) build SQL text from the class's table info and pass it to queryClsBySql,
 * which maps cursor rows onto new instances by reflection. insertOrUpdateBatch runs a batch of
 * createOrUpdate calls inside a manual transaction with a savepoint.
 */
package com.selrivo.youpu.contacts.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;
import com.selrivo.youpu.YouPuApplication;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.db.BaseDb;
import com.galnovex.chaoke.base.esn.util.MLog;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = MDbHelper.class.getSimpleName();
    /**
     * Dao缓存
     */
    private final Map<String, Dao> mDaoMap = new HashMap<String, Dao>();

    /**
     * Uses the application context and a null cursor factory; name picks the database file and
     * version drives onCreate/onUpgrade.
     */
    private MDbHelper(String name, int version) {
        super(YouPuApplication.getContext(), name, null, version);
    }

    /**
     * Each call builds a separate helper with its own Dao cache, so callers are expected to keep
     * and reuse the instance for a given database.
     */
    public static MDbHelper newInstance(String name, int version) {
        return new MDbHelper(name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onUpgrade call this again after dropping the table; a
            // SQLException is only printed, so a failed creation leaves the database without the
            // table.
            TableUtils.createTableIfNotExists(connectionSource, ContactsMember.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        MLog.i(TAG, "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Downgrades and equal versions fall through with no schema change.
        if (newVersion > oldVersion) {
            switch (oldVersion) {
                // From version 7, whatever the new version is, only the enable column is added and
                // existing rows are kept; any other old version, e.g. 6 to 8, takes the default
                // branch and loses all rows.
                case 7:
                    database.execSQL("alter table contacts_member add enable integer");
                    MLog.i(TAG, "onUpgrade end v7");
                    break;
                default:
                    try {
                        // ignoreErrors is true so a missing table does not stop the recreate that
                        // follows.
                        TableUtils.dropTable(connectionSource, ContactsMember.class, true);
                        onCreate(database, connectionSource);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Keyed by simple class name; the lock makes concurrent callers share one Dao per key instead
     * of each creating and storing its own.
     */
    @Override
    public Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        synchronized (mDaoMap) {
            if (mDaoMap.containsKey(className)) {
                dao = mDaoMap.get(className);
            }
            if (dao == null) {
                dao = super.getDao(clazz);
                mDaoMap.put(className, dao);
            }
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        synchronized (mDaoMap) {
            for (String key : mDaoMap.keySet()) {
                Dao dao = mDaoMap.get(key);
            }
        }

    }


    public <T> int queryCount(Class<T> cls) {
        int result = 0;
        try {
            Dao<T, Integer> Dao = getDao(cls);
            // countOf returns a long and is narrowed to int; 0 is returned both for an empty table
            // and on error.
            result = (int) Dao.countOf();
        } catch (SQLException e) {
            Log.e(TAG, "count", e);
        }
        return result;
    }

    /**
     * t is used only for its class, which selects the Dao, and its toString, which names the
     * savepoint; a null or empty list does nothing.
     */
    public <T> void insertOrUpdateBatch(final List cList, final T t) {

        //还原点
        Savepoint sp = null;
        AndroidDatabaseConnection conn = null;

        if (cList != null && cList.size() > 0) {

            //保存点名称
            String className = t.toString();
            try {
                //得到Dao连接对象
                Dao Dao = getDao(t.getClass());

                // Drops any cached objects so createOrUpdate works against the rows as stored, not
                // stale cached instances.
                Dao.clearObjectCache();

                SQLiteDatabase db = getWritableDatabase();

                //创建事物连接对象
                conn = new AndroidDatabaseConnection(db, true);
                //不自动提交
                conn.setAutoCommit(false);
                //将DAO设置为不自动提交
                Dao.setAutoCommit(conn, false);

                //创建保存点，失败时回滚到此处
                sp = conn.setSavePoint(className);

                //保存
                if (cList != null && cList.size() > 0) {
                    for (int i = 0; i < cList.size(); i++) {
                        // createOrUpdate inserts when the element's id is absent from the table
                        // and updates the existing row otherwise.
                        Dao.createOrUpdate(cList.get(i));
                    }
                }
                //提交
                Dao.commit(conn);
                // The Dao commit and the savepoint commit together end the transaction started by
                // setAutoCommit(false); any element failing jumps to the catch before either runs.
                conn.commit(sp);

            } catch (Exception e) {
                //出错回滚
                e.printStackTrace();

                // conn is still null when the failure came from getDao or getWritableDatabase, so
                // there is nothing to roll back.
                if (conn != null) {
                    try {
                        conn.rollback(sp);
                        if (sp != null) {
                            // Also end the transaction begun by setAutoCommit(false).
                            conn.rollback(null);
                        }
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    public <T> int insertOrUpdate(T t) {

        try {
            Dao<T, Integer> Dao = getDao(t.getClass());
            CreateOrUpdateStatus status = Dao.createOrUpdate(t);
            // Normally 1 for either insert or update; -1 means the Dao threw.
            return status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.e(TAG, "insertOrUpdate", e);
        }
        return -1;
    }

    public <T> int delete(T t) {
        try {
            Dao<T, Integer> Dao = getDao(t.getClass());
            // Deletes by the object's id and returns the number of rows removed, 0 if none
            // matched.
            return Dao.delete(t);
        } catch (SQLException e) {
            Log.e(TAG, "delete", e);
        }
        return -1;

    }

    public <T> int deleteBatch(Collection<T> t) {

        try {
            // The Dao is chosen from the first element's class; an empty collection makes next()
            // throw NoSuchElementException, caught below so the result is -1.
            Dao<T, Integer> Dao = getDao(t.iterator().next().getClass());
            return Dao.delete(t);
        } catch (Exception e) {
            Log.e(TAG, "delete", e);
        }
        return -1;

    }

    /**
     * column and obj are parallel arrays joined with AND, and objMap holds the new values; obj
     * must be at least as long as column, since only SQLException is caught here.
     */
    public <T> int update(Class<T> cls, HashMap<String, Object> objMap, String[] column, Object[] obj) {
        int result = -1;
        try {
            Dao<T, Integer> Dao = getDao(cls);
            UpdateBuilder<T, Integer> upB = Dao.updateBuilder();
            Where<T, Integer> wh = upB.where();
            for (int i = 0; i < column.length; i++) {
                // For column {"a","b"} and obj {1,2} this builds a = 1 AND b = 2; and() is skipped
                // after the last term so the clause is not left open.
                wh.eq(column[i], obj[i]);
                if (i < column.length - 1) {
                    wh.and();
                }
            }
            Set<String> set = objMap.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String key = it.next();
                upB.updateColumnValue(key, objMap.get(key));
            }
            result = upB.update();
        } catch (SQLException e) {
            Log.e(TAG, "update", e);
        }
        return result;
    }

    public <T> int update(T t) {
        int result = -1;
        try {
            Dao<T, Integer> Dao = getDao(t.getClass());
            // Updates the row whose id matches t, writing every mapped field; returns rows changed
            // or -1 on error.
            result = Dao.update(t);
        } catch (SQLException e) {
            Log.e(TAG, "update", e);
        }
        return result;
    }

    public <T> List<T> queryForAll(Class<T> cls) {
        List<T> list;
        try {
            Dao<T, Integer> Dao = getDao(cls);
            // On error an empty list is returned, so callers cannot tell failure from an empty
            // table.
            list = Dao.queryForAll();

        } catch (SQLException e) {
            Log.e(TAG, "queryForAll", e);
            list = new ArrayList<T>();
        }
        return list;
    }

    /**
     * Exact matches from equalMaps are ANDed, then the column/obj pairs form one ORed group of
     * substring LIKE tests; at least one of the two must be non-empty, or the text is WHERE with
     * no condition and queryClsBySql returns its empty list.
     */
    public <T> List<T> queryLike(Class<T> cls, Map<String, String> equalMaps, String[] column,
                                 Object[] obj, String[] rawColumn, String RawName, Long index,
                                 Long count, boolean isDesc) {
        List<T> rsList;
        // A null table name yields an empty list without running SQL.
        String tableName = getTableInfo(cls).getTableName();
        if (tableName == null) {
            rsList = new ArrayList<T>();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(tableName).append(" WHERE ");

            StringBuilder cond = new StringBuilder();
            int i = 0;
            // hasPrev records whether an equality term was written, so the LIKE group gets a
            // leading AND only when needed.
            boolean hasPrev = false;
            // 固定匹配
            if (equalMaps != null && equalMaps.size() > 0) {
                for (String key : equalMaps.keySet()) {
                    if (i > 0) {
                        cond.append(" AND ");
                    }
                    cond.append(key).append("=").append("'")
                            .append(String.valueOf(equalMaps.get(key)).replace("'", "''")).append("' ");
                    hasPrev = true;
                    i++;
                }
            }

            if (column != null && column.length > 0) {
                if (hasPrev) {
                    cond.append(" AND ");
                }
                cond.append(" (");
                for (i = 0; i < column.length; i++) {
                    if (i > 0) {
                        cond.append(" OR ");
                    }
                    // With column {"name","nick"} and obj {"li"} padded to two, this gives (name
                    // LIKE '%li%' OR nick LIKE '%li%').
                    cond.append(column[i]).append(" LIKE '%")
                            .append(String.valueOf(obj[i]).replace("'", "''")).append("%' ");
                }
                cond.append(") ");
            }
            sb.append(cond);
            if (!TextUtils.isEmpty(RawName)) {
                sb.append(" ORDER BY ").append(RawName);
            }
            // index and count are appended as text, so a null Long would appear as the word null
            // in the SQL.
            sb.append(" LIMIT ").append(count).append(" OFFSET ").append(index);
            rsList = queryClsBySql(cls, sb.toString());
        }
        return rsList;

    }

    /**
     * column/obj pairs become ORed prefix LIKE tests; when rawColumn is given it adds NOT IN
     * clauses on those columns, a member_id exclusion list, and an ORDER BY over rawColumn with
     * one shared direction.
     */
    public <T> List<T> queryPreEq(Class<T> cls, String[] column, Object[] obj, String[] otherValueInOneColumns,
                                  String[] rawColumn, Long index, Long count, boolean isDesc) {
        List<T> rsList;
        String tableName = getTableInfo(cls).getTableName();
        if (tableName == null) {
            rsList = new ArrayList<T>();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(tableName).append(" WHERE ");

            // 前缀匹配
            StringBuilder showKey = new StringBuilder();
            if (column != null) {
                for (int i = 0; i < column.length; i++) {
                    if (i > 0) {
                        showKey.append(" OR ");
                    }
                    showKey.append(column[i]).append(" LIKE '")
                            .append(String.valueOf(obj[i]).replace("'", "''")).append("%'");
                }
            }

            // 排除空值并排序
            StringBuilder where = new StringBuilder();
            if (rawColumn != null) {
                for (int i = 0; i < rawColumn.length; i++) {
                    // AND is omitted only before the first rawColumn clause when there were no
                    // prefix terms, so the WHERE does not start with AND.
                    if (column != null || i != 0) {
                        showKey.append(" AND ");
                    }
                    showKey.append(rawColumn[i] + " NOT IN (\"\") ");
                }
                where.append(" AND member_id NOT IN (");
                if (otherValueInOneColumns != null) {
                    // One ? per excluded id, e.g. {"7","9"} gives member_id NOT IN (?,?); with no
                    // ids the list is empty.
                    for (int i = 0; i < otherValueInOneColumns.length; i++) {
                        if (i > 0) {
                            where.append(",");
                        }
                        where.append("?");
                    }
                }
                where.append(")");
                where.append(" ORDER BY ");
                for (int i = 0; i < rawColumn.length; i++) {
                    if (i > 0) {
                        where.append(" , ");
                    }
                    where.append(rawColumn[i]);
                }
                where.append(isDesc ? " DESC " : " ASC ");

            }
            sb.append(showKey);
            sb.append(where);
            sb.append(" LIMIT ").append(count).append(" OFFSET ").append(index);

            // Arguments are passed only when both rawColumn and the id list exist, matching the
            // placeholder count in every case, including zero.
            rsList = queryClsBySql(cls, sb.toString(), rawColumn != null && otherValueInOneColumns != null ? otherValueInOneColumns : new String[0]);
        }
        return rsList;

    }

    @SuppressWarnings("unchecked")
    private TableInfo getTableInfo(Class cls) {
        TableInfo tableInfo = null;
        try {
            Dao dao = getDao(cls);
            if (dao instanceof BaseDaoImpl) {
                tableInfo = ((BaseDaoImpl) dao).getTableInfo();
            } else {
                tableInfo = new TableInfo(connectionSource, null, cls);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tableInfo;
    }

    /**
     * args bind to ? placeholders in sql; with a class each row becomes a new instance, with cls
     * null each row becomes an Object[] of column strings.
     */
    public List queryClsBySql(Class cls, String sql, String... args) {

        Cursor c = null;
        List mList = new ArrayList();

        try {
            // Any exception while reading stops the loop, and the rows already mapped are still
            // returned after the cursor is closed in finally.
            c = getReadableDatabase().rawQuery(sql, args);

            while (c.moveToNext()) {
                if (cls != null) {
                    // Needs a public no-argument constructor; getDeclaredField only finds fields
                    // declared on this class itself, so a mapped field from a superclass ends the
                    // read.
                    Object obj = Class.forName(cls.getName()).newInstance();
                    FieldType[] allDbField = getTableInfo(cls).getFieldTypes();
                    for (int i = 0; i < allDbField.length; i++) {
                        String dbColumn = allDbField[i].getColumnName();
                        Field declaredField = obj.getClass().getDeclaredField(allDbField[i].getFieldName());
                        declaredField.setAccessible(true);
                        // The cursor column name comes from BaseDb.getColumnName given the field
                        // and ORMLite's column name.
                        String column = BaseDb.getColumnName(declaredField, dbColumn);
                        int index = c.getColumnIndex(column);
                        // Columns missing from the result set are skipped, so a query selecting
                        // fewer columns still maps what it has.
                        if (index > -1) {
                            String value = c.getString(index);
                            // SQL NULL leaves the field at its default value.
                            if (value != null) {
                                Class<?> fType = declaredField.getType();
                                String typeName = fType.getSimpleName().toString();
                                // Only String-named, int, long and double field types are set;
                                // fields of any other type keep their defaults.
                                if (typeName.indexOf("String") > -1) {
                                    declaredField.set(obj, value);
                                } else if (typeName.equals("int")) {
                                    declaredField.set(obj, c.getInt(index));
                                } else if (typeName.equals("long")) {
                                    declaredField.set(obj, c.getLong(index));
                                } else if (typeName.equals("double")) {
                                    declaredField.set(obj, c.getDouble(index));
                                }
                            }
                        }
                    }

                    mList.add(obj);
                } else {
                    int colSize = c.getColumnCount();
                    String[] columnNames = c.getColumnNames();
                    Object[] objs = new Object[colSize];
                    for (int j = 0; j < colSize; j++) {
                        objs[j] = c.getString(j);
                    }
                    mList.add(objs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return mList;
    }

    /**
     * 按某些列等值查询
     */
    public <T> List<T> queryEq(Class<T> cls, String[] lkColumn, Object[] obj, String[] rawName, Long index, Long count,
                               boolean isDesc) {

        List<T> list = null;
        try {
            Dao<T, Integer> dao = getDao(cls);
            QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
            if (rawName != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < rawName.length; i++) {
                    sb.append(rawName[i]);
                    if (i < rawName.length - 1) {
                        sb.append(" , ");
                    }
                }
                // One direction applies to the whole comma-joined ORDER BY list.
                sb.append(isDesc ? " desc" : " asc");
                queryBuilder.orderByRaw(sb.toString());
            }
            queryBuilder.offset(index);
            queryBuilder.limit(count);

            Where<T, Integer> queryWhere = queryBuilder.where();
            // When obj is null no query runs and an empty list is returned.
            if (obj != null) {
                int len = obj.length;
                for (int i = 0; i < len; i++) {
                    Object object = obj[i];
                    if (lkColumn != null && lkColumn.length > i) {
                        String columnName = lkColumn[i];
                        if (columnName != null && object != null) {
                            if (i > 0) {
                                queryWhere.or();
                            }
                            queryWhere.eq(columnName, object);
                        }
                    }
                }
                list = dao.query(queryBuilder.prepare());
            }
        } catch (SQLException e) {
            Log.e(TAG, "queryForAll", e);
        }
        if (list == null) {
            list = new ArrayList<T>();
        }
        return list;
    }

    public <T> List<T> query(Class<T> cls, Map<String, Object> fieldValues) {

        List<T> list;
        try {
            Dao<T, Integer> dao = getDao(cls);
            // queryForFieldValues ANDs an equality test for each map entry.
            list = dao.queryForFieldValues(fieldValues);
        } catch (SQLException e) {
            Log.e(TAG, "queryForAll", e);
            list = new ArrayList<T>();
        }
        return list;
    }

    public <T> T query(Class<T> cls, String colume, Object value) {

        T t = null;
        try {
            Dao<T, Integer> dao = getDao(cls);
            // Returns only the first match, or null when there is none or the query fails.
            List<T> tList = dao.queryForEq(colume, value);
            if (tList != null && tList.size() > 0) {
                t = tList.get(0);
            }
        } catch (SQLException e) {
            Log.e(TAG, "query", e);
        }
        return t;
    }

    public int queryMax(String sql) {

        int result = 0;
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(sql, null);
            // With no rows moveToNext is false and getInt throws, which is caught, so the result
            // stays 0, the same as a real zero or any failure.
            c.moveToNext();
            result = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public void execSQL(String sql) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Exceptions are printed and swallowed, so callers cannot detect a failed statement.
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
