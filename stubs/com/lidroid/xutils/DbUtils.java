// Small working replacement for xUtils 2's DbUtils: an SQLite object store, one table per entity class
// (@Table name or the class name), one column per field (@Column name or the field name), keyed by @Id or "id".
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Each call opens the database and builds a new instance, so the synchronized methods of two
     * instances do not lock each other out; xUtils 2 keeps one instance per database name and
     * hands it back on later calls.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, dbVersion);
                } else {
                    try {
                        db.dropDb();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /**
     * Only saveAll opens a transaction when this is on; save, saveOrUpdate and deleteAll here
     * never do, whereas xUtils 2 runs its save, update and delete methods each in a transaction
     * when transactions are allowed.
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public synchronized void save(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            insert(entity);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            createTableIfNotExist(entities.get(0).getClass());
            if (allowTransaction) {
                database.beginTransaction();
            }
            try {
                for (Object entity : entities) {
                    insert(entity);
                }
                if (allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTableIfNotExist(type);
            Field id = idField(type);
            Object idValue = id == null ? null : id.get(entity);
            if (id == null || !isAutoId(id)) {
                log("INSERT OR REPLACE INTO " + tableName(type));
                database.insertWithOnConflict(tableName(type), null, values(entity, null), SQLiteDatabase.CONFLICT_REPLACE);
            } else if (idValue != null && ((Number) idValue).longValue() != 0) {
                log("UPDATE " + tableName(type) + " WHERE " + columnName(id) + "=" + idValue);
                database.update(tableName(type), values(entity, id), columnName(id) + "=?",
                        new String[]{idValue.toString()});
            } else {
                long rowId = insert(entity);
                if (id.getType() == int.class || id.getType() == Integer.class) {
                    id.set(entity, (int) rowId);
                } else {
                    id.set(entity, rowId);
                }
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        try {
            if (tableExists(entityType)) {
                log("DELETE FROM " + tableName(entityType));
                database.delete(tableName(entityType), null, null);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        if (!tableExists(entityType)) {
            return null;
        }
        return query(entityType, "SELECT * FROM " + tableName(entityType), null);
    }

    public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
        if (!tableExists(entityType)) {
            return null;
        }
        List<T> list = query(entityType, "SELECT * FROM " + tableName(entityType) + " LIMIT 1", null);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.entityType;
        if (!tableExists(type)) {
            return null;
        }
        String sql = "SELECT * FROM " + tableName(type);
        String[] args = null;
        if (selector.column != null) {
            if (selector.value == null) {
                sql += " WHERE " + selector.column + ("=".equals(selector.op) ? " IS NULL" : " IS NOT NULL");
            } else {
                sql += " WHERE " + selector.column + " " + selector.op + " ?";
                Object v = selector.value;
                args = new String[]{v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString()};
            }
        }
        List<T> list = query(type, sql + " LIMIT 1", args);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        try {
            log("DROP TABLE IF EXISTS " + tableName(entityType));
            database.execSQL("DROP TABLE IF EXISTS " + tableName(entityType));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void dropDb() throws DbException {
        try {
            List<String> tables = new ArrayList<String>();
            Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                    + " AND name NOT IN ('sqlite_sequence','android_metadata')", null);
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
            c.close();
            for (String table : tables) {
                log("DROP TABLE " + table);
                database.execSQL("DROP TABLE \"" + table + "\"");
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private long insert(Object entity) {
        Field id = idField(entity.getClass());
        log("INSERT INTO " + tableName(entity.getClass()));
        return database.insertOrThrow(tableName(entity.getClass()), null,
                values(entity, id != null && isAutoId(id) ? id : null));
    }

    private <T> List<T> query(Class<T> type, String sql, String[] args) throws DbException {
        log(sql);
        Cursor c = null;
        try {
            c = database.rawQuery(sql, args);
            List<T> list = new ArrayList<T>();
            List<Field> fields = fields(type);
            while (c.moveToNext()) {
                T entity = type.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(columnName(f));
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    Object v;
                    if (t == String.class) {
                        v = c.getString(i);
                    } else if (t == int.class || t == Integer.class) {
                        v = c.getInt(i);
                    } else if (t == long.class || t == Long.class) {
                        v = c.getLong(i);
                    } else if (t == short.class || t == Short.class) {
                        v = c.getShort(i);
                    } else if (t == double.class || t == Double.class) {
                        v = c.getDouble(i);
                    } else if (t == float.class || t == Float.class) {
                        v = c.getFloat(i);
                    } else {
                        v = c.getInt(i) != 0;
                    }
                    f.set(entity, v);
                }
                list.add(entity);
            }
            return list;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private ContentValues values(Object entity, Field skip) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.equals(skip)) {
                    continue;
                }
                Object v = f.get(entity);
                String col = columnName(f);
                if (v == null) {
                    cv.putNull(col);
                } else if (v instanceof Boolean) {
                    cv.put(col, (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    if (v instanceof Double || v instanceof Float) {
                        cv.put(col, ((Number) v).doubleValue());
                    } else {
                        cv.put(col, ((Number) v).longValue());
                    }
                } else {
                    cv.put(col, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private void createTableIfNotExist(Class<?> type) {
        if (tableExists(type)) {
            return;
        }
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type) + " (");
        boolean first = true;
        for (Field f : fields(type)) {
            sql.append(first ? "" : ", ").append(columnName(f)).append(' ').append(sqlType(f.getType()));
            if (f.equals(id)) {
                sql.append(isAutoId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        sql.append(')');
        log(sql.toString());
        database.execSQL(sql.toString());
    }

    private boolean tableExists(Class<?> type) {
        Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName(type)});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d("DbUtils", sql);
        }
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
    }

    private static String columnName(Field f) {
        Column column = f.getAnnotation(Column.class);
        return column != null && column.column().length() > 0 ? column.column() : f.getName();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static boolean isAutoId(Field f) {
        Class<?> t = f.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static Field idField(Class<?> type) {
        Field named = null;
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
            if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                named = f;
            }
        }
        return named;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlTypeUnsupported(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Fields of type char, Character, byte, Byte, byte[], Date or any other type not listed are
     * left out of the table and never read or written here, while xUtils 2 stores such fields
     * through its column converters.
     */
    private static boolean sqlTypeUnsupported(Class<?> t) {
        return !(t.isPrimitive() && t != char.class && t != byte.class || t == String.class || t == Boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Double.class || t == Float.class);
    }
}
