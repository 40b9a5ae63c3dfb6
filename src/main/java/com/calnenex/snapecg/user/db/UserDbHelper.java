package com.calnenex.snapecg.user.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.ExceptionUtil;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.umeng.analytics.MobclickAgent;

public class UserDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "mhealth365.db";

    public final String TAG = UserDbHelper.class.getSimpleName();

    public UserDbHelper(Context context) {
        // DB_VERSION is a static final constant declared at the bottom of the class, so it is
        // already set when this constructor runs.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet. The tables are built with
     * every later column included, so a fresh install never runs the onUpgrade steps.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        FileLogUtil.info(TAG, "onCreate");
        // 创建数据库，必须是onCreate的方法
        createTables(db);
    }

    /**
     * 关于数据表的升级规则：
     * 1、每次升级成功后，都要把版本号累加；
     * 2、在累加版本号的同时，增加一段代码，当数据库从旧版本升级至新版本时就会执行该段代码；
     * 3、每一个版本号都要包含前面版本的创建表的脚本。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        FileLogUtil.info(TAG, "onUpgrade - oldVersion:" + oldVersion + ",newVersion:" + newVersion);

        // Anything older than version 7 loses its old tables and gets the full current schema. The
        // return is needed because that schema already has every column the later steps would add.
        if (oldVersion < 7) {

            String sql = "drop table if exists  [ecgRecord]";
            db.execSQL(sql);

            sql = "drop table if exists  [ecgPharmacyUser]";
            db.execSQL(sql);

            sql = "drop table if exists  [ecgPatient]";
            db.execSQL(sql);

            sql = "drop table if exists  [ecgBillingInfo]";
            db.execSQL(sql);

            sql = "drop table if exists  [ecgDepositInfo]";

            db.execSQL(sql);
            sql = "drop table if exists  [ecgConsultInfo]";
            db.execSQL(sql);

            createTables(db);
            return;
        }

        // These blocks are separate ifs, not else-ifs, so an old file runs every step above its
        // version. For example, oldVersion 9 runs the steps for 10, 11 and 12.
        if (oldVersion < 8) {

            // ecgRecord 表添加两个列
            addColumn(db, TableBuilder.TABLE_RECORD, "fileType", Column.Type.INTEGER, "1");
            // ALTER ... DEFAULT fills the new column in existing rows, so old records read
            // fileType 1 and sendType 0.
            addColumn(db, TableBuilder.TABLE_RECORD, "sendType", Column.Type.INTEGER, "0");
        }

        if (oldVersion < 9) {

            // ecgRecord 表添加 列
            addColumn(db, TableBuilder.TABLE_RECORD, "collectModel", Column.Type.INTEGER, "1");
        }

        // An empty default becomes DEFAULT '', the same default createRecordTables gives this
        // column.
        if (oldVersion < 10) {

            // ecgRecord 表添加 列
            addColumn(db, TableBuilder.TABLE_RECORD, "otherPatientPhone", Column.Type.TEXT, "");

            // 新增 ecgOtherPatient 表
            createOtherPatientTable(db);
        }

        if (oldVersion < 11) {

            // 新增 ecgOtherPatient 表 列
            addColumn(db, TableBuilder.TABLE_OTHER_PATIENT, "upload", Column.Type.INTEGER, "0");
        }

        if (oldVersion < 12) {
            // ecgRecord 表添加 列
            addColumn(db, TableBuilder.TABLE_RECORD, "owner", Column.Type.TEXT, "");
        }

    }

    /**
     * 创建表
     */
    private void createTables(SQLiteDatabase db) {

        // Each call has its own try, so a failure creating the record tables does not stop
        // ecgOtherPatient from being created.
        createRecordTables(db);

        createOtherPatientTable(db);
    }

    /**
     * 创建 心电记录 相关表
     */
    private void createRecordTables(SQLiteDatabase db) {

        // ecgRecord and ecgRecordItem share one try, so if the ecgRecord statement throws,
        // ecgRecordItem is not attempted.
        try {

            // create table ecgRecord
            String sql = new TableBuilder(TableBuilder.TABLE_RECORD)
                    .addColumn(new AutoIncrementColumn("_id").setAutoIncrement(true).setPrimaryKey(true))
                    .addColumn(new Column("userId", Column.Type.TEXT))
                    .addColumn(new Column("fileType", Column.Type.INTEGER))
                    .addColumn(new Column("sendType", Column.Type.INTEGER))
                    .addColumn(new Column("deviceId", Column.Type.TEXT))
                    .addColumn(new Column("createRecordTime", Column.Type.TEXT))
                    .addColumn(new Column("duration", Column.Type.TEXT))
                    .addColumn(new Column("size", Column.Type.TEXT))
                    .addColumn(new Column("sendStatus", Column.Type.INTEGER))
                    .addColumn(new Column("dataFileStatus", Column.Type.INTEGER))
                    .addColumn(new Column("averageHeartRate", Column.Type.TEXT))
                    .addColumn(new Column("normalRange", Column.Type.TEXT))
                    .addColumn(new Column("suspectedRisk", Column.Type.TEXT))
                    .addColumn(new Column("dataUrl", Column.Type.TEXT))
                    .addColumn(new Column("isFromServer", Column.Type.INTEGER))
                    .addColumn(new Column("isThirdUpload", Column.Type.INTEGER))
                    .addColumn(new Column("sendTime", Column.Type.TEXT))
                    .addColumn(new Column("sendRepaly", Column.Type.TEXT))
                    .addColumn(new Column("uploadTime", Column.Type.TEXT))
                    .addColumn(new Column("note", Column.Type.TEXT))
                    .addColumn(new Column("label", Column.Type.TEXT))
                    .addColumn(new Column("md5", Column.Type.TEXT))
                    .addColumn(new Column("serverFileId", Column.Type.TEXT))
                    .addColumn(new Column("fileUniqueId", Column.Type.TEXT))
                    .addColumn(new Column("collectModel", Column.Type.INTEGER))
                    .addColumn(new Column("otherPatientPhone", Column.Type.TEXT, "''"))
                    .addColumn(new Column("owner", Column.Type.TEXT, "''"))
                    .toSql();

            FileLogUtil.info(TAG, "initTableECGRecord:" + sql);
            // The _id column comes from AutoIncrementColumn with autoincrement and primary key
            // both set, so SQLite assigns ids that are not reused.
            db.execSQL(sql);

            // create table ecgRecordItem
            sql = new TableBuilder(TableBuilder.TABLE_RECORD_ITEM)
                    .addColumn(new AutoIncrementColumn("_id").setAutoIncrement(true).setPrimaryKey(true))
                    .addColumn(new Column("recordId", Column.Type.TEXT))
                    .addColumn(new Column("fileName", Column.Type.TEXT))
                    .addColumn(new Column("fileTime", Column.Type.TEXT))
                    .addColumn(new Column("fileNum", Column.Type.INTEGER))
                    .toSql();

            FileLogUtil.info(TAG, "initTableECGRecordItem:" + sql);
            db.execSQL(sql);

        } catch (Exception e) {

            FileLogUtil.error(TAG, e);

            MobclickAgent.reportError(EcgApplication.getAppContext(), "DB_Exception：\n" + ExceptionUtil.getStackTrace(e));
        }
    }

    /**
     * 创建 他人记录 ecgOtherPatient 表
     */
    private void createOtherPatientTable(SQLiteDatabase db) {

        try {

            // The column list here must stay in step with the onUpgrade step that adds upload,
            // because databases upgraded from below 10 get this table through this same method.
            String sql = new TableBuilder(TableBuilder.TABLE_OTHER_PATIENT)
                    .addColumn(new AutoIncrementColumn("_id").setAutoIncrement(true).setPrimaryKey(true))
                    .addColumn(new Column("userId", Column.Type.TEXT))
                    .addColumn(new Column("id", Column.Type.TEXT))
                    .addColumn(new Column("phone", Column.Type.TEXT))
                    .addColumn(new Column("name", Column.Type.TEXT))
                    .addColumn(new Column("age", Column.Type.TEXT))
                    .addColumn(new Column("sex", Column.Type.TEXT))
                    .addColumn(new Column("note", Column.Type.TEXT))
                    .addColumn(new Column("firstCollectTime", Column.Type.TEXT))
                    .addColumn(new Column("lastCollectTime", Column.Type.TEXT))
                    .addColumn(new Column("totalCollectNum", Column.Type.TEXT))
                    .addColumn(new Column("upload", Column.Type.INTEGER))
                    .toSql();

            FileLogUtil.info(TAG, "initTableECGOtherPatient:" + sql);
            db.execSQL(sql);

        } catch (Exception e) {

            FileLogUtil.error(TAG, e);

            MobclickAgent.reportError(EcgApplication.getAppContext(), "DB_Exception：\n" + ExceptionUtil.getStackTrace(e));
        }
    }

    /**
     * 新增 column
     */
    private void addColumn(SQLiteDatabase db, String tableName, String column, Column.Type type, String defaultValue) {

        try {

            // Null or empty arguments throw into this method's own catch, so they are only logged
            // and reported. An empty defaultValue is allowed.
            if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(column) || type == null || defaultValue == null) {

                throw new RuntimeException("addColumn err,parameter is null");

            }

            boolean isAdded = false;

            Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);

            while (cursor.moveToNext()) {

                String[] cns = cursor.getColumnNames();

                for (String cn : cns) {

                    if ("name".equals(cn)) {

                        String name = cursor.getString(cursor.getColumnIndex(cn));

                        if (column.equals(name)) {

                            isAdded = true;
                            // break leaves only the inner loop, so the scan goes on through the
                            // remaining rows, but isAdded stays true.
                            break;

                        }

                    }

                }

            }

            cursor.close();

            if (!isAdded) {
                StringBuilder sb = new StringBuilder();
                // For example, ("ecgRecord", "fileType", INTEGER, "1") yields "alter table
                // ecgRecord add fileType INTEGER DEFAULT '1'", with the type written via name()
                // and the default always quoted.
                sb.append("alter table ").append(tableName).append(" add ").append(column).append(" ").append(type.name()).append(" DEFAULT ").append("'" + defaultValue + "'");

                FileLogUtil.info(TAG, "addColumnSql:" + sb.toString());

                db.execSQL(sb.toString());
            }

        } catch (Exception e) {

            FileLogUtil.error(TAG, e);

            MobclickAgent.reportError(EcgApplication.getAppContext(), "DB_Exception：\n" + ExceptionUtil.getStackTrace(e));

        }

    }

    /**
     * The last upgrade step tests oldVersion < 12, so a file already at 12 runs no steps.
     */
    public static final int DB_VERSION = 12;

}
