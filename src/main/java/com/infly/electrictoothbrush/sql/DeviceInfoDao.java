/*
 * Maps MyDeviceInfo objects for greenDAO to a table that holds only an integer primary key: the
 * table methods create and drop it, binding writes the id, reading builds or refreshes an entity
 * from one column, and the key methods pass the row id back to the entity.
 */
package com.infly.electrictoothbrush.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.aliyun.iot.ilop.demo.page.toothmain.sql.MyDeviceInfo;

/** DAO for table "MY_DEVICE_INFO". */
public class DeviceInfoDao extends AbstractDao<MyDeviceInfo, Long> {

    public static final String TABLENAME = "MY_DEVICE_INFO";

    public static class Properties {
        /**
         * The only column; position 0 is both the bind slot minus one and the read offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public DeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the row id, so an insert with no id gets the next free
        // number.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_DEVICE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_DEVICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MyDeviceInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound after clearBindings, so it goes in as NULL and SQLite assigns
        // the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MyDeviceInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MyDeviceInfo readEntity(Cursor cursor, int offset) {
        // A NULL key column yields an entity with a null id.
        MyDeviceInfo entity = new MyDeviceInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MyDeviceInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(MyDeviceInfo entity, long rowId) {
        // Stores the row id SQLite chose, so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MyDeviceInfo entity) {
        // getKey tolerates null, while hasKey expects a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MyDeviceInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
