/*
 * Maps DeviceTuple objects to rows of the DEVICE_TUPLE table for greenDAO, keyed by the MAC text
 * column instead of a row id. createTable and dropTable issue the schema SQL. The two bindValues
 * overloads fill statement slots 1 to 4 from an entity, and readKey and the readEntity pair turn a
 * cursor row back into one. The Properties ordinals, the createTable column order, the bind slots
 * (ordinal plus one) and the cursor offsets must all agree, so a column change touches every
 * method.
 */
package com.infly.electrictoothbrush.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.aliyun.iot.ilop.demo.page.toothmain.ota.DeviceTuple;

/** DAO for table "DEVICE_TUPLE". */
public class DeviceTupleDao extends AbstractDao<DeviceTuple, String> {

    public static final String TABLENAME = "DEVICE_TUPLE";

    public static class Properties {
        public final static Property Mac = new Property(0, String.class, "mac", true, "MAC");
        public final static Property Pid = new Property(1, int.class, "pid", false, "PID");
        public final static Property Secret = new Property(2, String.class, "secret", false, "SECRET");
        /**
         * Stored as the INTEGER millisecond count from Date.getTime and rebuilt with new
         * Date(long), so a Date of 1500 ms is written and read back as 1500.
         */
        public final static Property UpdateTime = new Property(3, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    }

    public DeviceTupleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_TUPLE\" (" +
                "\"MAC\" TEXT PRIMARY KEY NOT NULL ," +
                "\"PID\" INTEGER NOT NULL ," +
                "\"SECRET\" TEXT," +
                "\"UPDATE_TIME\" INTEGER);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_TUPLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceTuple entity) {
        // Statements are reused between rows and null fields skip their bind, so clearing first
        // leaves those slots NULL instead of carrying the previous entity's value.
        stmt.clearBindings();

        String mac = entity.getMac();
        if (mac != null) {
            // A null MAC leaves slot 1 NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, mac);
        }
        stmt.bindLong(2, entity.getPid());

        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(3, secret);
        }

        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(4, updateTime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceTuple entity) {
        stmt.clearBindings();

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(1, mac);
        }
        stmt.bindLong(2, entity.getPid());

        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(3, secret);
        }

        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(4, updateTime.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor; a NULL MAC gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DeviceTuple readEntity(Cursor cursor, int offset) {
        // The constructor takes pid, secret, MAC and time in that order, not column order, so
        // offsets 1, 2, 0 and 3 are passed to match it.
        DeviceTuple entity = new DeviceTuple(
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3))
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceTuple entity, int offset) {
        entity.setMac(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPid(cursor.getInt(offset + 1));
        entity.setSecret(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
    }

    @Override
    protected final String updateKeyAfterInsert(DeviceTuple entity, long rowId) {
        // The MAC already is the key, so the SQLite rowId is ignored and nothing is written back
        // to the entity.
        return entity.getMac();
    }

    @Override
    public String getKey(DeviceTuple entity) {
        if(entity != null) {
            return entity.getMac();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceTuple entity) {
        // Without a MAC the entity counts as having no key.
        return entity.getMac() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
