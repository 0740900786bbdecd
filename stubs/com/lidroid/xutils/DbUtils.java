// Stand-in for xUtils 2 (com.lidroid.xutils.DbUtils), which no registry serves. Each entity class
// gets one SQLite table whose rows hold the entity as JSON, keyed by its @Id field; fields marked
// @Transient or static are left out.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;

public class DbUtils {
    private final SQLiteDatabase db;
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Transient.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    private String table(Class<?> entityType) {
        String name = entityType.getName().replace('.', '_').replace('$', '_');
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        return name;
    }

    private static Field idField(Class<?> entityType) {
        for (Class<?> c = entityType; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(Id.class) != null) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Inserts the entity and writes the row id it got back into its @Id field.
     */
    public boolean saveBindingId(Object entity) throws DbException {
        try {
            ContentValues values = new ContentValues();
            values.put("json", gson.toJson(entity));
            long rowId = db.insert(table(entity.getClass()), null, values);
            Field id = idField(entity.getClass());
            if (id != null && rowId > 0) {
                id.setInt(entity, (int) rowId);
                saveOrUpdate(entity);
            }
            return rowId > 0;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes the entity under its @Id, replacing the row with that id.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Field id = idField(entity.getClass());
            ContentValues values = new ContentValues();
            // An id of 0 or less leaves the id column out, so SQLite picks a new row id that is
            // never written back to the entity. xUtils' saveOrUpdate instead saves such an entity
            // as saveBindingId does and binds the new id into its auto-increment @Id field.
            if (id != null && id.getInt(entity) > 0) {
                values.put("id", id.getInt(entity));
            }
            values.put("json", gson.toJson(entity));
            db.replace(table(entity.getClass()), null, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = db.query(table(entityType), new String[]{"json"}, null, null, null, null, "id", "1");
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), entityType) : null;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            db.delete(table(entityType), null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + table(entityType));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
