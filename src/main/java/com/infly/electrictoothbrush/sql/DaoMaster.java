/*
 * Ties the six DAOs to one database at schema version 1: the constructor registers each DAO class
 * so the base class builds its config, newSession hands those configs to a DaoSession, and the
 * open helpers create the tables on first open. Table creation and dropping go through each DAO's
 * static methods in a fixed order.
 */
package com.infly.electrictoothbrush.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Master of DAO (schema version 1): knows all DAOs. */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        InflyDevicesDao.createTable(db, ifNotExists);
        BrushItemDao.createTable(db, ifNotExists);
        ResetBrushHeadDao.createTable(db, ifNotExists);
        IntegralDao.createTable(db, ifNotExists);
        DeviceInfoDao.createTable(db, ifNotExists);
        DeviceTupleDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        InflyDevicesDao.dropTable(db, ifExists);
        BrushItemDao.dropTable(db, ifExists);
        ResetBrushHeadDao.dropTable(db, ifExists);
        IntegralDao.dropTable(db, ifExists);
        DeviceInfoDao.dropTable(db, ifExists);
        DeviceTupleDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the platform database in greenDAO's Database so both constructors share one path.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(InflyDevicesDao.class);
        registerDaoClass(BrushItemDao.class);
        registerDaoClass(ResetBrushHeadDao.class);
        registerDaoClass(IntegralDao.class);
        registerDaoClass(DeviceInfoDao.class);
        registerDaoClass(DeviceTupleDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one object per key for the session's lifetime, so repeated loads of
        // a row return the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a new database, so the tables
            // cannot exist yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Any version change drops every table and recreates them, so all stored rows are lost
            // on upgrade.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
