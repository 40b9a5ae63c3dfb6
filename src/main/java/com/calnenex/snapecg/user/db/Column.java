/*
 * Describes one table column and renders it as the SQL fragment used inside a table definition.
 * Optional flags are set through chained setters before toColumnDefinition is called. It also
 * collects the column-name strings used across the database code.
 */
package com.calnenex.snapecg.user.db;

public class Column {
    /**
     * Columns are nullable unless setNullable(false) is called, so " not null" is emitted only on
     * request.
     */
    private boolean nullable = true;
    private boolean primaryKey = false;
    private String name;
    private Column.Type type;
    /**
     * Joined into the SQL by plain string concatenation with no quoting. For example, 0 gives
     * "default 0", and a String value is inserted exactly as written.
     */
    private Object defaultValue;

    public static final String ROW_ID = "_id";

    public static final String NAME = "name";
    public static final String AGE = "age";
    public static final String SEX = "sex";
    public static final String PHONE = "phone";
    public static final String NOTE = "note";
    public static final String SERVER_FILE_ID = "serverFileId";
    public static final String FILE_UNIQUE_ID = "fileUniqueId";
    /**
     * Holds the same string as USER_ID. Likewise NOTE and NOTE_TEXT are both "note", so either
     * constant names the same column.
     */
    public static final String OWNER_USER_ID = "userId";
    public static final String AVERAGE_HEART_RATE = "averageHeartRate";
    public static final String NORMAL_RANGE = "normalRange";
    public static final String SUSPECTED_RISK = "suspectedRisk";
    public static final String CREATE_RECORD_TIME = "createRecordTime";
    public static final String DURATION = "duration";
    public static final String SIZE = "size";
    public static final String DATA_URL = "dataUrl";
    public static final String MD5 = "md5";
    public static final String DEVICE_ID = "deviceId";
    public static final String SEND_TIME = "sendTime";
    public static final String SEND_STATUS = "sendStatus";
    public static final String DATA_FILE_STATUS = "dataFileStatus";
    public static final String SEND_REPLAY = "sendRepaly";
    public static final String UPLOAD_TIME = "uploadTime";
    public static final String NOTE_TEXT = "note";
    public static final String LABEL = "label";
    public static final String IS_FROM_SERVER = "isFromServer";
    public static final String IS_THIRD_UPLOAD = "isThirdUpload";

    public static final String ID = "id";
    public static final String FILE_NAME = "fileName";  // 原文件名
    public static final String FILE_NUM = "fileNum";    // 文件包序号
    public static final String FILE_TIME = "fileTime";
    public static final String USER_ID = "userId";
    public static final String RECORD_ID = "recordId";
    public static final String FILE_TYPE = "fileType";
    public static final String COLLECT_MODEL = "collectModel";
    public static final String SEND_TYPE = "sendType";
    public static final String OTHER_PATIENT_PHONE = "otherPatientPhone";

    public static final String OWNER = "owner";
    public static final String FIRST_COLLECT_TIME = "firstCollectTime";
    public static final String LAST_COLLECT_TIME = "lastCollectTime";
    public static final String TOTAL_COLLECT_NUM = "totalCollectNum";
    public static final String UPLOAD = "upload";

    public Column(String name, Column.Type type) {
        this.name = name;
        this.type = type;
    }

    /**
     * A null defaultValue behaves like the two-argument constructor: no default clause is emitted.
     */
    public Column(String name, Column.Type type, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /**
     * The clauses always come in this order: name, type, not null, default, primary key. For
     * example, new Column("_id", Type.INTEGER).setNullable(false).setPrimaryKey(true) gives "_id
     * integer not null primary key".
     */
    public String toColumnDefinition() {
        String statement = this.name + " " + this.type.typeStrng;
        if(!this.nullable) {
            statement = statement + " not null";
        }

        if(this.defaultValue != null) {
            statement = statement + " default " + this.defaultValue;
        }

        if(this.primaryKey) {
            statement = statement + " primary key";
        }

        return statement;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns this so that flags can be chained right after construction.
     */
    public Column setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    public Column setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    /**
     * Each constant carries the exact type keyword written into the definition: FLOAT becomes
     * "real", and LONG becomes the literal word "long".
     */
    public static enum Type {
        INTEGER("integer"),
        TEXT("text"),
        FLOAT("real"),
        LONG("long");

        private String typeStrng;

        private Type(String typeStrng) {
            this.typeStrng = typeStrng;
        }
    }
}
