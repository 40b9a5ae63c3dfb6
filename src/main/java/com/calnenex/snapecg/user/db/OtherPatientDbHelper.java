/*
 * Open helper for the OtherPatient schema whose upgrade hands the database to
 * MigrationHelper.migrate, naming OtherPatientDao as the DAO to migrate.
 */
package com.calnenex.snapecg.user.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calnenex.snapecg.user.greendao.OtherPatientDao;
import com.calnenex.snapecg.user.greendao.OtherPatientDaoMaster;

public class OtherPatientDbHelper extends OtherPatientDaoMaster.SchemaOpenHelper {

    public OtherPatientDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not consulted, so every version change runs this same
        // migration call.
        com.github.yuweiguocn.library.greendao.MigrationHelper.migrate(db, OtherPatientDao.class);
    }
}
