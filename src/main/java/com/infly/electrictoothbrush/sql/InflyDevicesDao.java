/*
 * Maps InflyDevices objects to rows of the INFLY_DEVICES table for greenDAO, keyed by a Long id
 * held in the _id column. createTable and dropTable issue the schema SQL. The two bindValues
 * overloads copy the eight fields into statement slots 1 to 8, and readKey and the readEntity pair
 * read them back from a cursor at a given offset. Every column except _id is nullable and every
 * field is a boxed or reference type, so a null field is stored as SQL NULL and read back as null.
 * After an insert, updateKeyAfterInsert stores the row id SQLite chose back into the entity.
 */
package com.infly.electrictoothbrush.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;

/** DAO for table "INFLY_DEVICES". */
public class InflyDevicesDao extends AbstractDao<InflyDevices, Long> {

    public static final String TABLENAME = "INFLY_DEVICES";

    public static class Properties {
        /**
         * Ordinals 0 to 7 fix the column order that the bind slots (ordinal plus one) and the
         * cursor offsets follow.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceName = new Property(1, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Power = new Property(4, Integer.class, "power", false, "POWER");
        public final static Property CartonImageId = new Property(5, Integer.class, "cartonImageId", false, "CARTON_IMAGE_ID");
        /**
         * The column names join OTA and VERSION without an underscore; raw SQL must use them
         * exactly as written here.
         */
        public final static Property CurrentOTAVersion = new Property(6, String.class, "currentOTAVersion", false, "CURRENT_OTAVERSION");
        public final static Property NewOTAServerVersion = new Property(7, String.class, "newOTAServerVersion", false, "NEW_OTASERVER_VERSION");
    }

    public InflyDevicesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert with slot 1
        // left NULL gets a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"INFLY_DEVICES\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"DEVICE_NAME\" TEXT," +
                "\"MAC_ADDRESS\" TEXT," +
                "\"NICK_NAME\" TEXT," +
                "\"POWER\" INTEGER," +
                "\"CARTON_IMAGE_ID\" INTEGER," +
                "\"CURRENT_OTAVERSION\" TEXT," +
                "\"NEW_OTASERVER_VERSION\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INFLY_DEVICES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InflyDevices entity) {
        // Clearing first is needed because null fields skip their bind; a reused statement would
        // otherwise keep the previous entity's value in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL so SQLite assigns one; a set id is used as is, and a
            // plain insert with an id already in the table breaks the primary key.
            stmt.bindLong(1, id);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(2, deviceName);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        Integer power = entity.getPower();
        if (power != null) {
            // Integer values are unboxed and widened to long for the INTEGER column.
            stmt.bindLong(5, power);
        }

        Integer cartonImageId = entity.getCartonImageId();
        if (cartonImageId != null) {
            stmt.bindLong(6, cartonImageId);
        }

        String currentOTAVersion = entity.getCurrentOTAVersion();
        if (currentOTAVersion != null) {
            stmt.bindString(7, currentOTAVersion);
        }

        String newOTAServerVersion = entity.getNewOTAServerVersion();
        if (newOTAServerVersion != null) {
            stmt.bindString(8, newOTAServerVersion);
        }
    }

    /**
     * Same mapping for the platform SQLiteStatement; both overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InflyDevices entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(2, deviceName);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        Integer power = entity.getPower();
        if (power != null) {
            stmt.bindLong(5, power);
        }

        Integer cartonImageId = entity.getCartonImageId();
        if (cartonImageId != null) {
            stmt.bindLong(6, cartonImageId);
        }

        String currentOTAVersion = entity.getCurrentOTAVersion();
        if (currentOTAVersion != null) {
            stmt.bindString(7, currentOTAVersion);
        }

        String newOTAServerVersion = entity.getNewOTAServerVersion();
        if (newOTAServerVersion != null) {
            stmt.bindString(8, newOTAServerVersion);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public InflyDevices readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so offsets 0 to 7 map to the constructor's parameters one
        // to one; each isNull check keeps NULL as null instead of the 0 that getInt or getLong
        // return for it.
        InflyDevices entity = new InflyDevices(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, InflyDevices entity, int offset) {
        // Refills an existing object from the row, using the same offsets and null rules as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPower(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCartonImageId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCurrentOTAVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNewOTAServerVersion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(InflyDevices entity, long rowId) {
        // Example: an entity inserted with id null into a table whose largest id is 4 gets rowId
        // 5, and this sets its id to 5 so later updates find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(InflyDevices entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InflyDevices entity) {
        // An entity whose id is still null counts as having no key, as before its first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
