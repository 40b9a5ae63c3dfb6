/*
 * Opens the SQLite database that holds OTHER_PATIENT and hands out sessions for it.
 * newSession(context, dbName) opens a writable database through UpgradingOpenHelper, which creates
 * the table on first open. It wraps that database in a master that registers OtherPatientDao, then
 * returns a session with a per-session identity scope. Raising SCHEMA_VERSION makes an existing
 * database go through onUpgrade, which deletes the table and every stored row before creating it
 * again.
 */
package com.calnenex.snapecg.user.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class OtherPatientDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the base master; a schema change in OtherPatientDao
     * needs a higher value before it reaches existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        OtherPatientDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        OtherPatientDao.dropTable(db, ifExists);
    }


    public static OtherPatientDaoSession newSession(Context context, String dbName) {
        DatabaseOpenHelper otherPatientDaoDbHelper = new UpgradingOpenHelper(context, dbName);
        // getWritableDb opens or creates the database file, running onCreate or onUpgrade first
        // when needed.
        Database otherPatientDaoDb = otherPatientDaoDbHelper.getWritableDb();
        OtherPatientDaoMaster otherPatientDaoMaster = new OtherPatientDaoMaster(otherPatientDaoDb);
        return otherPatientDaoMaster.newSession();
    }

    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {

        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only for a database with no recorded version, so a plain CREATE without IF NOT
            // EXISTS is enough.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade and creates them again. */
    public static class UpgradingOpenHelper extends SchemaOpenHelper {

        public UpgradingOpenHelper(Context context, String name) {
            super(context, name);
        }

        public UpgradingOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed even when the table is missing, and onCreate then
            // recreates it empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public OtherPatientDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public OtherPatientDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Adds this DAO's config to daoConfigMap, which each session built below clones.
        registerDaoClass(OtherPatientDao.class);
    }

    @Override
    public OtherPatientDaoSession newSession() {
        return new OtherPatientDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public OtherPatientDaoSession newSession(IdentityScopeType type) {
        return new OtherPatientDaoSession(db, type, daoConfigMap);
    }

}
