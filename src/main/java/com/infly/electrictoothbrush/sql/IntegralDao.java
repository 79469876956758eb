/*
 * Maps Integral objects to rows of the INTEGRAL table for greenDAO, keyed by a Long id in the _id
 * column, which SQLite assigns when it is null. The bindValues overloads write id, DAYS, INTEGRAL
 * and CREATE_DATE into slots 1 to 4. The readEntity pair reads them back at offsets 0 to 3 past a
 * given cursor offset. DAYS and CREATE_DATE are stored as free text with no format check, while
 * INTEGRAL is a required long.
 */
package com.infly.electrictoothbrush.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.aliyun.iot.ilop.demo.page.toothmain.sql.Integral;

/** DAO for table "INTEGRAL". */
public class IntegralDao extends AbstractDao<Integral, Long> {

    public static final String TABLENAME = "INTEGRAL";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Days = new Property(1, String.class, "days", false, "DAYS");
        /**
         * long.class means the field is primitive, so the column is NOT NULL and is always bound.
         */
        public final static Property Integral = new Property(2, long.class, "integral", false, "INTEGRAL");
        public final static Property CreateDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
    }

    public IntegralDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INTEGRAL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"DAYS\" TEXT," +
                "\"INTEGRAL\" INTEGER NOT NULL ," +
                "\"CREATE_DATE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INTEGRAL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Integral entity) {
        // Clearing first turns the slots of null fields into NULL rather than leftovers from the
        // last bound entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite picks the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String days = entity.getDays();
        if (days != null) {
            stmt.bindString(2, days);
        }
        // Bound even when 0, since a primitive long has no null; this keeps the NOT NULL column
        // satisfied.
        stmt.bindLong(3, entity.getIntegral());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Integral entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String days = entity.getDays();
        if (days != null) {
            stmt.bindString(2, days);
        }
        stmt.bindLong(3, entity.getIntegral());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Integral readEntity(Cursor cursor, int offset) {
        // The INTEGRAL column at offset 2 is read without an isNull check because the schema
        // forbids NULL there.
        Integral entity = new Integral(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getLong(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Integral entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDays(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntegral(cursor.getLong(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Integral entity, long rowId) {
        // Copies the id SQLite gave the new row into the entity, so a later update or delete
        // targets that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Integral entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Integral entity) {
        // A null id means the entity has no key, as before its first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
