/*
 * Maps OtherPatient objects to rows of the OTHER_PATIENT SQLite table for greenDAO. It creates and
 * drops the table, binds an entity's eleven fields to statement parameters for writes, and builds
 * or refills entities from cursor rows on reads. The Properties ordinals 0 to 10 fix the column
 * order. That order is repeated in createTable, in both bindValues methods as parameter indexes 1
 * to 11, and in both readEntity methods as cursor offsets 0 to 10, so a column change must be made
 * in all of them together. The table has no primary key, and the key methods report none.
 */
package com.calnenex.snapecg.user.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calnenex.snapecg.user.domain.OtherPatient;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "OTHER_PATIENT".
 */
public class OtherPatientDao extends AbstractDao<OtherPatient, Void> {

    /**
     * Must match the quoted table name that createTable and dropTable spell out on their own.
     */
    public static final String TABLENAME = "OTHER_PATIENT";

    /**
     * Properties of entity OtherPatient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in a cursor row, and the false
         * argument marks that no property is the primary key.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", false,
                "LOCAL_ID");
        public final static Property Id = new Property(1, String.class, "id", false,
                "ID");
        public final static Property Name = new Property(2, String.class, "name", false,
                "NAME");
        public final static Property Sex = new Property(3, String.class, "sex", false,
                "SEX");
        public final static Property Age = new Property(4, String.class, "age", false,
                "AGE");
        public final static Property Phone = new Property(5, String.class, "phone", false,
                "PHONE");
        public final static Property Note = new Property(6, String.class, "note", false,
                "NOTE");
        /**
         * Both collection times and the total count are Strings stored as TEXT, so queries compare
         * and sort them as text, not as numbers or dates.
         */
        public final static Property FirstCollectTime = new Property(7, String.class, "firstCollectTime", false,
                "FIRST_COLLECT_TIME");
        public final static Property LastCollectTime = new Property(8, String.class, "lastCollectTime", false,
                "LAST_COLLECT_TIME");
        public final static Property TotalCollectNum = new Property(9, String.class, "totalCollectNum", false,
                "TOTAL_COLLECT_NUM");
        /**
         * upload is the only primitive field, so it maps to an INTEGER NOT NULL column and can
         * never be null.
         */
        public final static Property Upload = new Property(10, int.class, "upload", false,
                "UPLOAD");
    }


    public OtherPatientDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used by OtherPatientDaoSession, which passes itself so this DAO belongs to that session.
     */
    public OtherPatientDao(DaoConfig config, OtherPatientDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false, SQLite reports an error if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is declared PRIMARY KEY or UNIQUE, so duplicate localId or id values are
        // accepted, and only UPLOAD rejects NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"OTHER_PATIENT\" (" +
                "\"LOCAL_ID\" TEXT," + // 0: localId
                "\"ID\" TEXT," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"SEX\" TEXT," + // 3: sex
                "\"AGE\" TEXT," + // 4: age
                "\"PHONE\" TEXT," + // 5: phone
                "\"NOTE\" TEXT," + // 6: note
                "\"FIRST_COLLECT_TIME\" TEXT," + // 7: firstCollectTime
                "\"LAST_COLLECT_TIME\" TEXT," + // 8: lastCollectTime
                "\"TOTAL_COLLECT_NUM\" TEXT," + // 9: totalCollectNum
                "\"UPLOAD\" INTEGER NOT NULL );"); // 10: upload
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS lets dropping a missing table succeed instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OTHER_PATIENT\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement through greenDAO's Database abstraction;
     * parameter n takes the column with ordinal n-1, so localId goes to 1 and upload to 11.
     */
    @Override
    protected final void bindValues(DatabaseStatement databaseStatement, OtherPatient entity) {
        // Statements are reused across entities, so old bindings are cleared first; a null field
        // then skips its bind and its parameter stays NULL instead of keeping the previous
        // entity's value.
        databaseStatement.clearBindings();

        String localId = entity.getLocalId();
        if (localId != null) {
            databaseStatement.bindString(1, localId);
        }

        String id = entity.getId();
        if (id != null) {
            databaseStatement.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            databaseStatement.bindString(3, name);
        }

        String sex = entity.getSex();
        if (sex != null) {
            databaseStatement.bindString(4, sex);
        }

        String age = entity.getAge();
        if (age != null) {
            databaseStatement.bindString(5, age);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            databaseStatement.bindString(6, phone);
        }

        String note = entity.getNote();
        if (note != null) {
            databaseStatement.bindString(7, note);
        }

        String firstCollectTime = entity.getFirstCollectTime();
        if (firstCollectTime != null) {
            databaseStatement.bindString(8, firstCollectTime);
        }

        String lastCollectTime = entity.getLastCollectTime();
        if (lastCollectTime != null) {
            databaseStatement.bindString(9, lastCollectTime);
        }

        String totalCollectNum = entity.getTotalCollectNum();
        if (totalCollectNum != null) {
            databaseStatement.bindString(10, totalCollectNum);
        }
        // Bound unconditionally because upload is a primitive int, which is widened to long for
        // the SQLite binding.
        databaseStatement.bindLong(11, entity.getUpload());
    }

    /**
     * Same binding as the overload above but on a raw Android SQLiteStatement, so both must keep
     * identical indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OtherPatient entity) {
        stmt.clearBindings();

        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(4, sex);
        }

        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(5, age);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }

        String firstCollectTime = entity.getFirstCollectTime();
        if (firstCollectTime != null) {
            stmt.bindString(8, firstCollectTime);
        }

        String lastCollectTime = entity.getLastCollectTime();
        if (lastCollectTime != null) {
            stmt.bindString(9, lastCollectTime);
        }

        String totalCollectNum = entity.getTotalCollectNum();
        if (totalCollectNum != null) {
            stmt.bindString(10, totalCollectNum);
        }
        stmt.bindLong(11, entity.getUpload());
    }

    /**
     * The key type is Void, so there is no key column to read and the result is always null.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public OtherPatient readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset + ordinal, where offset lets this table's
        // columns start later in a wider cursor: with offset 3, localId comes from column 3 and
        // upload from column 13. A SQL NULL in a text column becomes a null field.
        OtherPatient entity = new OtherPatient( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sex
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // age
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phone
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // note
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // firstCollectTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastCollectTime
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // totalCollectNum
                cursor.getInt(offset + 10) // upload
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OtherPatient entity, int offset) {
        // Refills an existing instance in place, overwriting every field; a NULL column sets its
        // field to null.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAge(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFirstCollectTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastCollectTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTotalCollectNum(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // No isNull check is made because UPLOAD is NOT NULL, so every row of this table has a
        // value.
        entity.setUpload(cursor.getInt(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(OtherPatient entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(OtherPatient entity) {
        // Entities carry no key, so null is returned for every entity, and hasKey below answers
        // false.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(OtherPatient entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
