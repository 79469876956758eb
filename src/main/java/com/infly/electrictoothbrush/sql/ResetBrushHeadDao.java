/*
 * Maps ResetBrushHead objects to rows of the RESET_BRUSH_HEAD table for greenDAO, keyed by a Long
 * id that SQLite assigns when null. Besides the key, the schema forbids two rows with the same
 * IOTID and TIME pair. The bindValues overloads write id, IOTID, TIME and VALUE into slots 1 to 4,
 * and the readEntity pair reads them back at the same offsets, so any column change must be made
 * in all of them.
 */
package com.infly.electrictoothbrush.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.aliyun.iot.ilop.demo.page.toothmain.sql.ResetBrushHead;

/** DAO for table "RESET_BRUSH_HEAD". */
public class ResetBrushHeadDao extends AbstractDao<ResetBrushHead, Long> {

    public static final String TABLENAME = "RESET_BRUSH_HEAD";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Iotid = new Property(1, String.class, "iotid", false, "IOTID");
        /**
         * TIME and VALUE are primitive fields, so their columns are NOT NULL and always bound.
         */
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Value = new Property(3, int.class, "value", false, "VALUE");
    }

    public ResetBrushHeadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The UNIQUE pair makes a plain insert fail when a row with the same IOTID and TIME
        // exists, as with two inserts of iotid "a" at time 100; SQLite counts NULLs as distinct,
        // so rows with a null IOTID never clash.
        db.execSQL("CREATE TABLE " + constraint + "\"RESET_BRUSH_HEAD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"IOTID\" TEXT," +
                "\"TIME\" INTEGER NOT NULL ," +
                "\"VALUE\" INTEGER NOT NULL ," +
                "UNIQUE (\"IOTID\", \"TIME\"));");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RESET_BRUSH_HEAD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ResetBrushHead entity) {
        // Clearing first makes a null id or IOTID bind as NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String iotid = entity.getIotid();
        if (iotid != null) {
            stmt.bindString(2, iotid);
        }
        stmt.bindLong(3, entity.getTime());
        // The int value is widened to long for the INTEGER column.
        stmt.bindLong(4, entity.getValue());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ResetBrushHead entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String iotid = entity.getIotid();
        if (iotid != null) {
            stmt.bindString(2, iotid);
        }
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getValue());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ResetBrushHead readEntity(Cursor cursor, int offset) {
        // TIME and VALUE are read without isNull checks since the schema forbids NULL in them.
        ResetBrushHead entity = new ResetBrushHead(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getLong(offset + 2),
            cursor.getInt(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ResetBrushHead entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIotid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setValue(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ResetBrushHead entity, long rowId) {
        // Stores the row id SQLite chose into the entity so later updates and deletes reach the
        // same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ResetBrushHead entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ResetBrushHead entity) {
        // A null id means no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
