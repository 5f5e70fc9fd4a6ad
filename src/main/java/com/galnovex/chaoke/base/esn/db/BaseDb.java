package com.galnovex.chaoke.base.esn.db;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's ORMLite databases: the common queries and writes on the tables of its
 * subclasses. Errors are logged and give empty results.
 */
public abstract class BaseDb extends OrmLiteSqliteOpenHelper {

    public BaseDb(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    /** The column of a field: the one its @DatabaseField names, else the field's own name. */
    public static String getColumnName(Field field, String dbColumn) {
        DatabaseField annotation = field.getAnnotation(DatabaseField.class);
        if (annotation != null && annotation.columnName().length() > 0) {
            return annotation.columnName();
        }
        return dbColumn != null ? dbColumn : field.getName();
    }

    public <T> List<T> queryForAll(Class<T> cls) {
        try {
            return dao(cls).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /** Rows whose columns equal the given values. */
    public <T> List<T> queryForAll(Class<T> cls, String[] columns, Object[] values) {
        try {
            QueryBuilder<T, Object> qb = dao(cls).queryBuilder();
            Where<T, Object> where = null;
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    where.and();
                } else {
                    where = qb.where();
                }
                where.eq(columns[i], values[i]);
            }
            return qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /** Highest first: AppDb.getBigeestOrder reads the first row and getSmallestOrder the last. */
    public <T> List<T> queryForAllOrderby(Class<T> cls, String orderColumn) {
        return queryForAllOrderby(cls, orderColumn, false);
    }

    public <T> List<T> queryForAllOrderby(Class<T> cls, String orderColumn, boolean ascending) {
        try {
            return dao(cls).queryBuilder().orderBy(orderColumn, ascending).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /** Rows whose column equals value, ordered. */
    public <T> List<T> queryForAllOrderby(Class<T> cls, String column, Object value, String orderColumn, boolean ascending) {
        try {
            QueryBuilder<T, Object> qb = dao(cls).queryBuilder();
            qb.where().eq(column, value);
            return qb.orderBy(orderColumn, ascending).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /** The first row whose column equals value, or null. */
    public <T> T query(Class<T> cls, String column, Object value) {
        try {
            return dao(cls).queryBuilder().where().eq(column, value).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The rows that a full "select" statement returns, columns matched to the fields by name. Where
     * a name comes twice (as in "select f.*, t.moreid"), the later column is used.
     */
    public <T> List<T> queryObjcet(Class<T> cls, String sql) {
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            FieldType[] fieldTypes = ((BaseDaoImpl<T, Object>) dao(cls)).getTableInfo().getFieldTypes();
            c = getReadableDatabase().rawQuery(sql, null);
            Map<String, Integer> columns = new HashMap<String, Integer>();
            String[] names = c.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                columns.put(names[i].toLowerCase(), i);
            }
            while (c.moveToNext()) {
                T obj = cls.newInstance();
                for (FieldType fieldType : fieldTypes) {
                    Field field = fieldType.getField();
                    Integer column = columns.get(getColumnName(field, fieldType.getColumnName()).toLowerCase());
                    int index = column == null ? -1 : column;
                    if (index < 0 || c.isNull(index)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(obj, c.getString(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(obj, c.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(obj, c.getLong(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(obj, c.getDouble(index));
                    } else if (type == float.class || type == Float.class) {
                        field.set(obj, c.getFloat(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(obj, c.getInt(index) != 0);
                    }
                }
                list.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** One page of the rows of a "select" statement, by the holder's page number and size. */
    public <T> PageHolder queryObjcet(Class<T> cls, String sql, PageHolder holder) {
        int offset = Math.max(0, holder.getPageNumber() - 1) * holder.getPageSize();
        holder.setDataList((List) queryObjcet(cls, sql + " limit " + offset + "," + holder.getPageSize()));
        return holder;
    }

    /** The first row of a "select" statement, or null. */
    public <T> T getObjcet(Class<T> cls, String sql) {
        List<T> list = queryObjcet(cls, sql);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> void createOrUpdate(T t) {
        try {
            rawDao(t).createOrUpdate(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public <T> void update(T t) {
        try {
            rawDao(t).update(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Sets the given columns on the rows whose column equals value. */
    public <T> void update(Class<T> cls, Map<String, ?> columnValues, String column, Object value) {
        try {
            UpdateBuilder<T, Object> ub = dao(cls).updateBuilder();
            for (Map.Entry<String, ?> entry : columnValues.entrySet()) {
                ub.updateColumnValue(entry.getKey(), entry.getValue());
            }
            ub.where().eq(column, value);
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public <T> void remove(T t) {
        try {
            rawDao(t).delete(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Creates or updates all the rows in one transaction; sample gives their table. */
    public <T> void createBatch(List<? extends T> list, T sample) {
        if (list == null || list.isEmpty()) {
            return;
        }
        AndroidDatabaseConnection conn = null;
        Savepoint savepoint = null;
        try {
            Dao dao = rawDao(sample);
            conn = new AndroidDatabaseConnection(getWritableDatabase(), true);
            conn.setAutoCommit(false);
            dao.setAutoCommit(conn, false);
            savepoint = conn.setSavePoint(sample.getClass().getSimpleName());
            for (T t : list) {
                dao.createOrUpdate(t);
            }
            conn.commit(savepoint);
            // commit ends the savepoint's transaction only; this ends the one setAutoCommit(false) began
            conn.setAutoCommit(true);
        } catch (SQLException e) {
            e.printStackTrace();
            if (conn != null) {
                try {
                    conn.rollback(savepoint);
                    conn.setAutoCommit(true);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /** Runs a delete statement. */
    public void delete(String sql) {
        execSQL(sql);
    }

    public void execSQL(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        }
    }

    /** Whether the table exists. */
    public boolean isExsits(String table) {
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?", new String[]{table});
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The number that a "select count(*)" statement gives. */
    public int queryCount(String sql) {
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(sql, null);
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private Dao rawDao(Object t) throws SQLException {
        return getDao(t.getClass());
    }

    @SuppressWarnings("unchecked")
    private <T> Dao<T, Object> dao(Class<T> cls) throws SQLException {
        return (Dao<T, Object>) getDao(cls);
    }
}
