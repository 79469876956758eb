/*
 * Maps BrushItem objects to rows of one SQLite table for greenDAO: createTable and dropTable
 * manage the table, the bindValues methods write an entity into an insert or update statement, the
 * readEntity methods build or refresh one from a cursor, and the key methods tie the row id to the
 * entity's id. Column order is shared by all of them, so adding or moving a column means changing
 * Properties, the table SQL, both bind methods and both read methods together.
 */
package com.infly.electrictoothbrush.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;

/** DAO for table "BRUSH_ITEM". */
public class BrushItemDao extends AbstractDao<BrushItem, Long> {

    public static final String TABLENAME = "BRUSH_ITEM";

    /**
     * Each Property's first number is its column position: binding uses it plus one and reading
     * uses it as the offset; only Id is the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Iotid = new Property(1, String.class, "iotid", false, "IOTID");
        public final static Property IntBrushResult = new Property(2, String.class, "intBrushResult", false, "INT_BRUSH_RESULT");
        /**
         * Primitive types here match the NOT NULL columns and are always bound; the boxed and
         * String ones may be NULL.
         */
        public final static Property BrushTime = new Property(3, long.class, "brushTime", false, "BRUSH_TIME");
        public final static Property BrushScore = new Property(4, long.class, "brushScore", false, "BRUSH_SCORE");
        public final static Property BrushDuration = new Property(5, long.class, "brushDuration", false, "BRUSH_DURATION");
        public final static Property BrushDate = new Property(6, String.class, "brushDate", false, "BRUSH_DATE");
        public final static Property SurfaceNoCleanNum = new Property(7, long.class, "surfaceNoCleanNum", false, "SURFACE_NO_CLEAN_NUM");
        public final static Property SurfaceTooLongNum = new Property(8, long.class, "surfaceTooLongNum", false, "SURFACE_TOO_LONG_NUM");
        public final static Property SurfaceOverloadNum = new Property(9, long.class, "surfaceOverloadNum", false, "SURFACE_OVERLOAD_NUM");
        public final static Property OverPressureCount = new Property(10, long.class, "overPressureCount", false, "OVER_PRESSURE_COUNT");
        public final static Property CleanPercent = new Property(11, int.class, "cleanPercent", false, "CLEAN_PERCENT");
        public final static Property DeviceType = new Property(12, String.class, "deviceType", false, "DEVICE_TYPE");
    }

    public BrushItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, so a row inserted without one gets the
        // next id; UNIQUE on IOTID and BRUSH_TIME makes a second record for the same device and
        // time a constraint failure on a plain insert.
        db.execSQL("CREATE TABLE " + constraint + "\"BRUSH_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"IOTID\" TEXT," +
                "\"INT_BRUSH_RESULT\" TEXT," +
                "\"BRUSH_TIME\" INTEGER NOT NULL ," +
                "\"BRUSH_SCORE\" INTEGER NOT NULL ," +
                "\"BRUSH_DURATION\" INTEGER NOT NULL ," +
                "\"BRUSH_DATE\" TEXT," +
                "\"SURFACE_NO_CLEAN_NUM\" INTEGER NOT NULL ," +
                "\"SURFACE_TOO_LONG_NUM\" INTEGER NOT NULL ," +
                "\"SURFACE_OVERLOAD_NUM\" INTEGER NOT NULL ," +
                "\"OVER_PRESSURE_COUNT\" INTEGER NOT NULL ," +
                "\"CLEAN_PERCENT\" INTEGER NOT NULL ," +
                "\"DEVICE_TYPE\" TEXT," +
                "UNIQUE (\"IOTID\", \"BRUSH_TIME\"));");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BRUSH_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BrushItem entity) {
        // Statements are reused between entities, so clearing first leaves every skipped null
        // field as NULL rather than the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound so SQLite picks the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String iotid = entity.getIotid();
        if (iotid != null) {
            stmt.bindString(2, iotid);
        }

        String intBrushResult = entity.getIntBrushResult();
        if (intBrushResult != null) {
            stmt.bindString(3, intBrushResult);
        }
        // Primitive fields are bound without null checks since they cannot be null and their
        // columns are NOT NULL.
        stmt.bindLong(4, entity.getBrushTime());
        stmt.bindLong(5, entity.getBrushScore());
        stmt.bindLong(6, entity.getBrushDuration());

        String brushDate = entity.getBrushDate();
        if (brushDate != null) {
            stmt.bindString(7, brushDate);
        }
        stmt.bindLong(8, entity.getSurfaceNoCleanNum());
        stmt.bindLong(9, entity.getSurfaceTooLongNum());
        stmt.bindLong(10, entity.getSurfaceOverloadNum());
        stmt.bindLong(11, entity.getOverPressureCount());
        // cleanPercent is an int widened to long for binding.
        stmt.bindLong(12, entity.getCleanPercent());

        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(13, deviceType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BrushItem entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String iotid = entity.getIotid();
        if (iotid != null) {
            stmt.bindString(2, iotid);
        }

        String intBrushResult = entity.getIntBrushResult();
        if (intBrushResult != null) {
            stmt.bindString(3, intBrushResult);
        }
        stmt.bindLong(4, entity.getBrushTime());
        stmt.bindLong(5, entity.getBrushScore());
        stmt.bindLong(6, entity.getBrushDuration());

        String brushDate = entity.getBrushDate();
        if (brushDate != null) {
            stmt.bindString(7, brushDate);
        }
        stmt.bindLong(8, entity.getSurfaceNoCleanNum());
        stmt.bindLong(9, entity.getSurfaceTooLongNum());
        stmt.bindLong(10, entity.getSurfaceOverloadNum());
        stmt.bindLong(11, entity.getOverPressureCount());
        stmt.bindLong(12, entity.getCleanPercent());

        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(13, deviceType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is the index of this entity's first column in the cursor; the key is that first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BrushItem readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order and must match the BrushItem constructor's parameter
        // order; NULL text and id columns become null, and NOT NULL columns are read directly.
        BrushItem entity = new BrushItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getLong(offset + 3),
            cursor.getLong(offset + 4),
            cursor.getLong(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.getLong(offset + 7),
            cursor.getLong(offset + 8),
            cursor.getLong(offset + 9),
            cursor.getLong(offset + 10),
            cursor.getInt(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BrushItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIotid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntBrushResult(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBrushTime(cursor.getLong(offset + 3));
        entity.setBrushScore(cursor.getLong(offset + 4));
        entity.setBrushDuration(cursor.getLong(offset + 5));
        entity.setBrushDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSurfaceNoCleanNum(cursor.getLong(offset + 7));
        entity.setSurfaceTooLongNum(cursor.getLong(offset + 8));
        entity.setSurfaceOverloadNum(cursor.getLong(offset + 9));
        entity.setOverPressureCount(cursor.getLong(offset + 10));
        entity.setCleanPercent(cursor.getInt(offset + 11));
        entity.setDeviceType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(BrushItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BrushItem entity) {
        // Null-safe, unlike hasKey below, which needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BrushItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
