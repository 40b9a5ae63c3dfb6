/*
 * Stores the app's local ECG data in SQLite through one EcgDataManager that owns one EcgDatabase.
 * The data spans three tables: ecgOtherPatient for people measured under a user's account,
 * ecgRecord for recordings, and ecgRecordItem for the files of each recording. saveOtherPatient
 * and saveRecordItem look a row up by its key and then update or insert it, while
 * updateOtherPatient and updateRecord skip empty fields so those keep their stored values. Record
 * reads go through readRecords, which turns each cursor row into a Record, loads its files by
 * record id and closes the cursor. Records with an empty userId can be listed as one comma-joined
 * string and later bound to a user; the methods at the end forward to earlier ones.
 */
package com.calnenex.snapecg.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordItem;
import com.calnenex.snapecg.user.domain.ServerOtherPatient;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.LabelUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Obtained only through getInstance; the private constructor means one database connection serves
 * the whole process.
 */
public class EcgDataManager {

    private static EcgDataManager instance;
    /**
     * Last id handed out by insertRecord for a record with an empty id; being static it lasts for
     * the life of the process, so ids keep increasing even within one millisecond.
     */
    private static long lastGeneratedId;

    private EcgDatabase database = null;


    private EcgDataManager(Context context) {
        database = new EcgDatabase(context);
    }

    /**
     * Builds the manager on first call with the application context rather than a screen's
     * context. The second null check inside the lock stops two threads that both saw null from
     * each building a database.
     */
    public static EcgDataManager getInstance() {
        if (instance == null) {
            synchronized (EcgDataManager.class) {
                if (instance == null) {
                    instance = new EcgDataManager(EcgApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    public EcgDatabase getDatabase() {
        return database;
    }

    /**
     * Matches on both userId and phone, so one phone saved under two users counts as two patients;
     * the cursor is closed on either branch before returning.
     */
    public boolean hasOtherPatient(String uid, OtherPatient otherPatient) {
        Cursor cursor = database.queryWhere("ecgOtherPatient", null,
                "userId=? and phone=?", new String[]{uid, otherPatient.getPhone()});
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Name, age, sex, note, collect times and count are written only when non-empty, so a blank
     * field keeps its stored value; upload is written every time. userId and phone are the row key
     * and are never changed here, and with no matching row nothing is updated. For example, a
     * patient with name "" and age "30" changes age alone.
     */
    public void updateOtherPatient(String uid, OtherPatient otherPatient) {
        ContentValues values = new ContentValues();
        if (!AppUtil.isNullOrEmpty((Object) otherPatient.getName())) {
            values.put("name", otherPatient.getName());
        }
        if (!AppUtil.isNullOrEmpty((Object) otherPatient.getAge())) {
            values.put("age", otherPatient.getAge());
        }
        if (!AppUtil.isNullOrEmpty((Object) otherPatient.getSex())) {
            values.put("sex", otherPatient.getSex());
        }
        if (!AppUtil.isNullOrEmpty((Object) otherPatient.getNote())) {
            values.put("note", otherPatient.getNote());
        }
        if (!AppUtil.isNullOrEmpty((Object) otherPatient.getFirstCollectTime())) {
            values.put("firstCollectTime", otherPatient.getFirstCollectTime());
        }
        if (!AppUtil.isNullOrEmpty((Object) otherPatient.getLastCollectTime())) {
            values.put("lastCollectTime", otherPatient.getLastCollectTime());
        }
        if (!AppUtil.isNullOrEmpty((Object) otherPatient.getTotalCollectNum())) {
            values.put("totalCollectNum", otherPatient.getTotalCollectNum());
        }
        values.put("upload", otherPatient.getUpload());
        database.update("ecgOtherPatient", values,
                "userId=? and phone=?", new String[]{uid, otherPatient.getPhone()});
    }

    /**
     * Returns the row for the patient's phone under uid, or null when there is none; only the
     * first match is read.
     */
    public OtherPatient findOtherPatient(String uid, OtherPatient otherPatient) {
        OtherPatient op = null;
        Cursor cursor = database.queryWhere("ecgOtherPatient", null, "userId=? and phone=?",
                new String[]{uid, otherPatient.getPhone()});
        if (cursor.moveToNext()) {
            op = readOtherPatient(cursor);
        }
        cursor.close();
        return op;
    }

    /**
     * Same lookup as findOtherPatient, with the phone given directly instead of inside an
     * OtherPatient.
     */
    public OtherPatient findOtherPatientByPhone(String uid, String phone) {
        OtherPatient op = null;
        Cursor cursor = database.queryWhere("ecgOtherPatient", null, "userId=? and phone=?",
                new String[]{uid, phone});
        if (cursor.moveToNext()) {
            op = readOtherPatient(cursor);
        }
        cursor.close();
        return op;
    }

    /**
     * Maps the cursor's current row without moving the cursor; the SQLite _id becomes localId as
     * text, while id is read from the separate id column.
     */
    private OtherPatient readOtherPatient(Cursor cursor) {
        OtherPatient otherPatient = new OtherPatient();
        otherPatient.setLocalId(cursor.getLong(cursor.getColumnIndex("_id")) + "");
        otherPatient.setId(cursor.getString(cursor.getColumnIndex("id")));
        otherPatient.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        otherPatient.setName(cursor.getString(cursor.getColumnIndex("name")));
        otherPatient.setAge(cursor.getString(cursor.getColumnIndex("age")));
        otherPatient.setSex(cursor.getString(cursor.getColumnIndex("sex")));
        otherPatient.setNote(cursor.getString(cursor.getColumnIndex("note")));
        otherPatient.setFirstCollectTime(cursor.getString(cursor.getColumnIndex("firstCollectTime")));
        otherPatient.setLastCollectTime(cursor.getString(cursor.getColumnIndex("lastCollectTime")));
        otherPatient.setTotalCollectNum(cursor.getString(cursor.getColumnIndex("totalCollectNum")));
        otherPatient.setUpload(cursor.getInt(cursor.getColumnIndex("upload")));
        return otherPatient;
    }

    /**
     * Upserts by userId and phone. An existing row gets the partial update and is then read back,
     * so the result carries stored values for the fields left blank, plus its localId. A new row
     * gets every field, nulls included, and localId is set to the new row id. Returns null only
     * when insert reports -1.
     */
    public OtherPatient saveOtherPatient(String uid, OtherPatient otherPatient) {
        if (hasOtherPatient(uid, otherPatient)) {
            updateOtherPatient(uid, otherPatient);
            return findOtherPatient(uid, otherPatient);
        } else {
            ContentValues values = new ContentValues();
            values.put("userId", uid);
            values.put("id", otherPatient.getId());
            values.put("phone", otherPatient.getPhone());
            values.put("name", otherPatient.getName());
            values.put("age", otherPatient.getAge());
            values.put("sex", otherPatient.getSex());
            values.put("note", otherPatient.getNote());
            values.put("firstCollectTime", otherPatient.getFirstCollectTime());
            values.put("lastCollectTime", otherPatient.getLastCollectTime());
            values.put("totalCollectNum", otherPatient.getTotalCollectNum());
            values.put("upload", otherPatient.getUpload());
            int rowId = (int) (database.insert("ecgOtherPatient", values));
            if (rowId != -1) {
                otherPatient.setLocalId(rowId+"");
                return otherPatient;
            } else {
                return null;
            }
        }
    }

    /**
     * Newest lastCollectTime first; rows with equal collect time fall back to the most recently
     * inserted, by _id descending.
     */
    public ArrayList<OtherPatient> listOtherPatients(String uid) {
        ArrayList<OtherPatient> otherPatients = new ArrayList<>();
        String sql = "select * from ecgOtherPatient where userId=? order by lastCollectTime desc, _id desc";
        Cursor cursor = database.rawQuery(sql, new String[]{uid});
        while (cursor.moveToNext()) {
            otherPatients.add(readOtherPatient(cursor));
        }
        cursor.close();

        return otherPatients;
    }

    /**
     * Removes every patient saved under uid; rows in ecgRecord that carry those phones are left as
     * they are.
     */
    public void deleteOtherPatients(String uid) {
        database.delete("ecgOtherPatient", "userId=?", new String[]{uid});
    }

    /**
     * Upserts one file entry keyed on recordId and fileNum, so saving the same file number again
     * replaces its name and time instead of adding a row. fileNum is bound as text, e.g. 2 becomes
     * "2".
     */
    public void saveRecordItem(RecordItem recordItem) {
        ContentValues values = new ContentValues();
        values.put("recordId", recordItem.recordId);
        values.put("fileName", recordItem.fileName);
        values.put("fileTime", recordItem.fileTime);
        values.put("fileNum", recordItem.fileNum);
        Cursor cursor = database.queryWhere("ecgRecordItem", null,
                "recordId=? and fileNum=?",
                new String[]{recordItem.recordId, recordItem.fileNum + ""});
        if (cursor != null && cursor.moveToNext()) {
            database.update("ecgRecordItem", values,
                    "recordId=? and fileNum=?",
                    new String[]{recordItem.recordId, recordItem.fileNum + ""});
        } else {
            database.insert("ecgRecordItem", values);
        }
        cursor.close();

    }

    /**
     * A null list is ignored; items are saved in list order, each with its own lookup and write.
     */
    public void saveRecordItems(ArrayList<RecordItem> items) {
        if (items != null) {
            int num = items.size();
            for (int i = 0; i < num; i++) {
                saveRecordItem(items.get(i));
            }
        }
    }


    /**
     * Returns one recording's files in fileNum order, e.g. 0, 1, 2, and an empty list when none
     * exist; readRecords calls this once for each record it reads.
     */
    public ArrayList<RecordItem> listRecordItems(String recordId) {
        ArrayList<RecordItem> items = new ArrayList<>();
        String sql = "select * from ecgRecordItem where recordId = ? order by fileNum asc";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(recordId)});
        while (cursor.moveToNext()) {
            RecordItem item = new RecordItem();
            item.id = cursor.getLong(cursor.getColumnIndex("_id")) + "";
            item.recordId = cursor.getString(cursor.getColumnIndex("recordId"));
            item.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            item.fileTime = cursor.getString(cursor.getColumnIndex("fileTime"));
            item.fileNum = cursor.getInt(cursor.getColumnIndex("fileNum"));
            items.add(item);
        }
        cursor.close();

        return items;
    }


    /**
     * The record row is matched by fileUniqueId, while its file entries are matched by the
     * record's local id, which is the value stored as recordId in ecgRecordItem.
     */
    public void deleteRecord(Record record) {
        database.delete("ecgRecord", "fileUniqueId=?", new String[]{record.fileUniqueId});
        database.delete("ecgRecordItem", "recordId=?", new String[]{record.id});
    }

    /**
     * @param isFromServer ： record是否来源服务器
     */
    public void insertRecord(Record record, boolean isFromServer) {
        // Every column is written, null fields included, and labelArr is packed into a bit string
        // by LabelUtil.
        ContentValues values = new ContentValues();
        // An empty id becomes the current time in milliseconds (one past the last such id when two
        // inserts fall in the same millisecond), and that value is also written back to the record.
        if (TextUtils.isEmpty(record.id)) {
            record.id = (lastGeneratedId = Math.max(lastGeneratedId + 1, System.currentTimeMillis())) + "";
            values.put("_id", record.id);
        } else {
            values.put("_id", record.id);
        }

        values.put("userId", record.uid);
        values.put("deviceId", record.deviceId);
        values.put("createRecordTime", record.createRecordTime);
        values.put("duration", record.duration);
        values.put("size", record.size);
        values.put("sendTime", record.sendTime);
        values.put("sendRepaly", record.sendRepaly);
        values.put("fileUniqueId", record.fileUniqueId);
        values.put("averageHeartRate", record.averageHeartRate);
        values.put("normalRange", record.normalRange);
        values.put("suspectedRisk", record.suspectedRisk);
        values.put("uploadTime", record.uploadTime);
        values.put("note", record.note);
        values.put("label", LabelUtil.boolsToBitString(record.labelArr));
        values.put("dataUrl", record.dataUrl);
        values.put("dataFileStatus", record.dataFileStatus);
        values.put("md5", record.md5);
        values.put("serverFileId", record.serverFileId);
        // Both isFromServer and isThirdUpload come from the one argument, so they are stored as 1
        // and 1 or as 0 and 0; the record's own flag fields are not read here.
        if (isFromServer) {
            values.put("isFromServer", 1);
            values.put("isThirdUpload", 1);
        } else {
            values.put("isFromServer", 0);
            values.put("isThirdUpload", 0);
        }
        values.put("sendStatus", record.sendStatus);
        values.put("fileType", record.fileType);
        values.put("collectModel", record.collectModel);
        values.put("sendType", record.sendType);
        values.put("otherPatientPhone", record.otherPatientPhone);
        values.put("owner", record.owner);

        // A failed insert returns -1 and is only written to the file log; nothing is thrown, and
        // the caller is not told.
        long id = database.insert("ecgRecord", values);
        if (id == -1) {
            FileLogUtil.error("insertRecord", record.toString());
        }
    }

    /**
     * A string field is written only when it differs from "", so "" keeps the stored value, while
     * null passes the check and is written as NULL. A sendStatus of 1 is not written, which leaves
     * the stored status. fileType, collectModel, sendType, note, label, both flags and
     * dataFileStatus are written every time.
     */
    public void updateRecord(Record record) {
        ContentValues values = new ContentValues();
        if (!"".equals(record.deviceId)) {
            values.put("deviceId", record.deviceId);
        }

        if (!"".equals(record.createRecordTime)) {
            values.put("createRecordTime", record.createRecordTime);
        }

        if (!"".equals(record.duration)) {
            values.put("duration", record.duration);
        }

        if (!"".equals(record.uid)) {
            values.put("userId", record.uid);
        }

        if (!"".equals(record.owner)) {
            values.put("owner", record.owner);
        }

        if (!"".equals(record.size)) {
            values.put("size", record.size);
        }
        if (1 != record.sendStatus) {
            values.put("sendStatus", record.sendStatus);
        }

        values.put("fileType", record.fileType);
        values.put("collectModel", record.collectModel);
        values.put("sendType", record.sendType);

        if (!"".equals(record.sendTime)) {
            values.put("sendTime", record.sendTime);
        }

        if (!"".equals(record.sendRepaly)) {
            values.put("sendRepaly", record.sendRepaly);
        }

        if (!"".equals(record.fileUniqueId)) {
            values.put("fileUniqueId", record.fileUniqueId);
        }

        if (!"".equals(record.averageHeartRate)) {
            values.put("averageHeartRate", record.averageHeartRate);
        }

        if (!"".equals(record.normalRange)) {
            values.put("normalRange", record.normalRange);
        }

        if (!"".equals(record.suspectedRisk)) {
            values.put("suspectedRisk", record.suspectedRisk);
        }

        if (!"".equals(record.uploadTime)) {
            values.put("uploadTime", record.uploadTime);
        }

        values.put("note", record.note);
        values.put("label", LabelUtil.boolsToBitString(record.labelArr));

        if (!"".equals(record.dataUrl)) {
            values.put("dataUrl", record.dataUrl);
        }

        if (!"".equals(record.md5)) {
            values.put("md5", record.md5);
        }

        if (!"".equals(record.serverFileId)) {
            values.put("serverFileId", record.serverFileId);
        }

        if (record.isFromServer) {
            values.put("isFromServer", 1);
        } else {
            values.put("isFromServer", 0);
        }
        if (record.isThirdUpload) {
            values.put("isThirdUpload", 1);
        } else {
            values.put("isThirdUpload", 0);
        }

        if (!"".equals(record.owner)) {
            values.put("owner", record.owner);
        }

        values.put("dataFileStatus", record.dataFileStatus);
        // Unlike the fields above, this uses the null-or-empty check, so a null phone here also
        // keeps the stored one.
        if (!AppUtil.isNullOrEmpty((Object) record.otherPatientPhone)) {
            values.put("otherPatientPhone", record.otherPatientPhone);
        }

        if (values.size() > 0) {
            // Matches the row by local id or by fileUniqueId, so a record known only by its unique
            // id still finds its row.
            database.update("ecgRecord", values, "_id=? or fileUniqueId=?", new String[]{record.id, record.fileUniqueId});
        }
    }

    /**
     * Compares the stored record with tempRecord and writes only the fields that differ, taking
     * the new values from tempRecord; a changed note with all else equal updates note alone. The
     * fields that equals is called on in record must not be null.
     */
    public void updateRecordDiff(Record record, Record tempRecord) {
        ContentValues values = new ContentValues();
        if (record.sendStatus != tempRecord.sendStatus) {
            values.put("sendStatus", tempRecord.sendStatus);
        }
        if (!record.serverFileId.equals(tempRecord.serverFileId)) {
            values.put("serverFileId", tempRecord.serverFileId);
        }
        if (!record.sendRepaly.equals(tempRecord.sendRepaly)) {
            values.put("sendRepaly", tempRecord.sendRepaly);
        }
        if (!record.sendTime.equals(tempRecord.sendTime)) {
            values.put("sendTime", tempRecord.sendTime);
        }
        if (!record.note.equals(tempRecord.note)) {
            values.put("note", tempRecord.note);
        }
        // The change is detected by comparing label strings, but the value written is rebuilt from
        // tempRecord.labelArr.
        if (!record.label.equals(tempRecord.label)) {
            values.put("label", LabelUtil.boolsToBitString(tempRecord.labelArr));
        }

        if (values.size() > 0) {
            // The serverFileId!='' guard stops an empty serverFileId from matching every row whose
            // serverFileId is also empty.
            database.update("ecgRecord", values, "_id=? or (serverFileId=? and serverFileId!='')", new String[]{record.id, record.serverFileId});
        }

    }

    //更新发送状态
    public void updateSendStatus(Record record) {
        // sendStatus is always written, but the reply only when non-empty, so a status change
        // without a reply keeps the stored reply. Rows are matched the same way as in
        // updateRecordDiff.
        ContentValues values = new ContentValues();
        values.put("sendStatus", record.sendStatus);
        if (!TextUtils.isEmpty(record.sendRepaly)) {
            values.put("sendRepaly", record.sendRepaly);
        }

        if (values.size() > 0) {
            database.update("ecgRecord", values, "_id=? or (serverFileId=? and serverFileId!='')", new String[]{record.id, record.serverFileId});
        }
    }

    /**
     * Returns the newest of the records listUserRecords gives, or null for an empty uid or no
     * records. The whole list, files included, is loaded just to take its first entry.
     */
    public Record findFirstRecord(String uid) {
        if (AppUtil.isNullOrEmpty((Object) uid))
            return null;

        ArrayList<Record> totalRecord = listUserRecords(uid);
        if (totalRecord != null && totalRecord.size() > 0)
            return totalRecord.get(0);

        return null;
    }

    /**
     * Reads from the cursor's current position to its end and then closes it, so the caller must
     * not use the cursor afterwards. Each row runs a further query through listRecordItems to fill
     * recordItems.
     */
    public ArrayList<Record> readRecords(Cursor cursor) {

        ArrayList<Record> records = new ArrayList<Record>();

        while (cursor.moveToNext()) {
            Record record = new Record();
            record.id = cursor.getLong(cursor.getColumnIndex("_id")) + "";
            //第1.1步，设备信息
            record.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
            //第1.2步，创建报告时间
            record.createRecordTime = cursor.getString(cursor.getColumnIndex("createRecordTime"));
            //第1.3步，持续时长
            record.duration = cursor.getString(cursor.getColumnIndex("duration"));
            //第2步，用户id
            record.uid = cursor.getString(cursor.getColumnIndex("userId"));
            //第3步，文件大小
            record.size = cursor.getString(cursor.getColumnIndex("size"));
            //第4步，发送状态
            record.sendStatus = cursor.getInt(cursor.getColumnIndex("sendStatus"));
            record.sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
            record.sendRepaly = cursor.getString(cursor.getColumnIndex("sendRepaly"));

            record.fileUniqueId = cursor.getString(cursor.getColumnIndex("fileUniqueId"));
            record.averageHeartRate = cursor.getString(cursor.getColumnIndex("averageHeartRate"));
            record.normalRange = cursor.getString(cursor.getColumnIndex("normalRange"));
            record.suspectedRisk = cursor.getString(cursor.getColumnIndex("suspectedRisk"));
            record.uploadTime = cursor.getString(cursor.getColumnIndex("uploadTime"));
            record.note = cursor.getString(cursor.getColumnIndex("note"));
            record.label = cursor.getString(cursor.getColumnIndex("label"));
            record.labelArr = LabelUtil.bitStringToBools(record.label);
            record.dataUrl = cursor.getString(cursor.getColumnIndex("dataUrl"));
            record.dataFileStatus = cursor.getInt(cursor.getColumnIndex("dataFileStatus"));
            record.md5 = cursor.getString(cursor.getColumnIndex("md5"));
            record.serverFileId = cursor.getString(cursor.getColumnIndex("serverFileId"));
            // Only a stored 1 counts as true; any other value gives false, and the same holds for
            // isThirdUpload below.
            int value = cursor.getInt(cursor.getColumnIndex("isFromServer"));
            if (value == 1) {
                record.isFromServer = true;
            } else {
                record.isFromServer = false;
            }

            int value2 = cursor.getInt(cursor.getColumnIndex("isThirdUpload"));
            if (value2 == 1) {
                record.isThirdUpload = true;
            } else {
                record.isThirdUpload = false;
            }

            record.fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
            record.collectModel = cursor.getInt(cursor.getColumnIndex("collectModel"));
            record.sendType = cursor.getInt(cursor.getColumnIndex("sendType"));
            record.otherPatientPhone = cursor.getString(cursor.getColumnIndex("otherPatientPhone"));
            record.owner = cursor.getString(cursor.getColumnIndex("owner"));
            record.recordItems = listRecordItems(record.id);
            records.add(record);
        }
        cursor.close();

        return records;
    }


    /**
     * An empty or null serverFileId returns null before any query runs; when several rows match,
     * the first one the cursor returns is used.
     */
    public Record findRecordByServerId(String serverFileId) {
        Record record = null;
        if (TextUtils.isEmpty(serverFileId)) {
            return null;
        }
        Cursor cursor = database.queryWhere("ecgRecord", null,
                "serverFileId=? ", new String[]{serverFileId});

        ArrayList<Record> records = readRecords(cursor);
        if (records.size() != 0) {
            record = records.get(0);
        }
        return record;
    }

    /**
     * Unlike findRecordByServerId, no match returns a new empty Record rather than null, so the
     * result is never null.
     */
    public Record findRecordByUniqueId(String uniqueId) {
        Record record = null;
        Cursor cursor = database.queryWhere("ecgRecord", null,
                "fileUniqueId=? ", new String[]{uniqueId});

        ArrayList<Record> records = readRecords(cursor);
        if (records.size() != 0) {
            record = records.get(0);
        } else {
            record = new Record();
        }
        return record;
    }

    /**
     * Builds a JSON array of the serverFileIds of the user's sent records, meaning those with a
     * non-empty duration and sendStatus 2. Two such records with serverFileIds "a" and "b" give
     * [{"id":"a"},{"id":"b"}]. A null uid is bound as "", so it matches only records whose userId
     * is empty.
     */
    public JSONArray getSentRecordIdsJson(String uid) {
        uid = TextUtils.isEmpty(uid) ? "" : uid;
        JSONArray array = null;
        String sql = "select * from ecgRecord where ( userId = ? and duration !=''  and sendStatus = '2')";
        Cursor cursor = database.rawQuery(sql, new String[]{uid});
        ArrayList<Record> records = readRecords(cursor);
        try {
            array = new JSONArray("[]");
            int size = records.size();
            for (int i = 0; i < size; i++) {
                Record record = records.get(i);
                if (record.sendStatus == 2) {
                    JSONObject object = new JSONObject();
                    object.put("id", record.serverFileId);
                    array.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }


    //分页查询，根据创建时间排序
    public ArrayList<Record> listRecordsByPage(String uid, String phone, int page, int pageSize) {
        //sendStatus 为 3 的记录排在前面，再按创建时间倒序
        String sql = "select *,case when sendStatus = '3' then 1 else 0 end as new_state "
                + "from ecgRecord where (userId =? and duration !='' and otherPatientPhone =?) order by "
                + "new_state desc,createRecordTime desc limit " + ((page - 1) * pageSize) + "," + pageSize;

        // page is 1-based: page 3 with pageSize 20 gives limit 40,20, which is rows 41 to 60. A
        // null uid or phone is bound as "", and an empty phone selects the records whose
        // otherPatientPhone is empty.
        Cursor cursor = database.rawQuery(sql, new String[]{TextUtils.isEmpty(uid) ? "" : uid,
                TextUtils.isEmpty(phone) ? "" : phone});
        return readRecords(cursor);
    }

    //查询同一otherPatientPhone下所有记录
    public List<Record> listRecordsByPatient(String uid, String otherPatientPhone) {

        // Both values pass through String.valueOf, so a null argument is bound as the text "null"
        // rather than as empty; rows with an empty duration are left out.
        String sql = "select * from ecgRecord where (userId = ? and duration !=''  and otherPatientPhone=?) order by "
                + "createRecordTime desc";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(otherPatientPhone)});
        List<Record> recordArr = readRecords(cursor);

        return recordArr;
    }

    /**
     * Covers every user: any record whose dataFileStatus is not 3 is returned, newest created
     * first.
     */
    public ArrayList<Record> listPendingDataRecords() {

        String sql = "select * from ecgRecord where dataFileStatus != '3' order by createRecordTime desc";

        Cursor cursor = database.rawQuery(sql, null);
        return readRecords(cursor);
    }

    /**
     * Includes records with an empty userId alongside the user's own, and leaves out records tied
     * to a patient phone or with an empty duration.
     */
    public ArrayList<Record> listUserRecords(String uid) {
        String sql = "select * from ecgRecord where (( userId = ? or userId = \"\" ) and duration !='' and "
                + "otherPatientPhone='') order by createRecordTime desc";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(uid)});
        return readRecords(cursor);
    }

    /**
     * Maps each patient row with upload 0 to the server shape, newest insert first; user_id is
     * taken from uid, not from the row.
     */
    public List<ServerOtherPatient> listUnuploadedOtherPatients(String uid) {
        List<ServerOtherPatient> list = new ArrayList<>();
        String sql = "select * from ecgOtherPatient where userId=? and upload = 0 order by _id desc";
        Cursor cursor = database.rawQuery(sql, new String[]{uid});
        while (cursor.moveToNext()) {
            ServerOtherPatient otherPatient = new ServerOtherPatient();
            otherPatient.setUser_id(uid);
            otherPatient.setOther_name(cursor.getString(cursor.getColumnIndex("name")));
            otherPatient.setOther_age(cursor.getString(cursor.getColumnIndex("age")));
            otherPatient.setOther_phone(cursor.getString(cursor.getColumnIndex("phone")));
            otherPatient.setOther_sex(cursor.getString(cursor.getColumnIndex("sex")));
            otherPatient.setRemark(cursor.getString(cursor.getColumnIndex("note")));

            list.add(otherPatient);
        }
        cursor.close();
        return list;
    }

    /**
     * Sets upload to 1 on every row with the given phone and no userId condition, so the same
     * phone saved under another user is marked too. A null list does nothing.
     */
    public void markOtherPatientsUploaded(List<ServerOtherPatient> list) {
        if (list != null) {
            for (ServerOtherPatient patient : list) {
                ContentValues values = new ContentValues();
                values.put("upload", 1);
                database.update("ecgOtherPatient", values,
                        "phone=?",
                        new String[]{patient.getOther_phone()});
            }
        }
    }

    /**
     * Joins the fileUniqueIds of records with an empty userId and dataFileStatus 3 into one
     * comma-separated string: rows a and b give "a,b" once the trailing comma is cut, and no rows
     * give "". bindRecordsToUser accepts a string in this form.
     */
    public String getThirdUploadFileIds() {
        String sql = "select fileUniqueId from ecgRecord where userId='' and dataFileStatus=3";
        Cursor cursor = database.rawQuery(sql, null);
        String fileUniqueIds = "";
        while (cursor.moveToNext()) {
            fileUniqueIds += cursor.getString(0) + ",";
        }
        cursor.close();
        if (fileUniqueIds.endsWith(",")) {
            fileUniqueIds = fileUniqueIds.substring(0, fileUniqueIds.length() - 1);
        }
        return fileUniqueIds;
    }

    /**
     * Assigns uid to each listed record that still has an empty userId; records that already have
     * an owner are not changed. Blank entries, such as the middle of "a,,b", are skipped, and
     * nothing happens if either argument is empty.
     */
    public void bindRecordsToUser(String uid, String fileUniqueIds) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(fileUniqueIds))
            return;
        String[] ids = fileUniqueIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            if (!TextUtils.isEmpty(ids[i])) {
                ContentValues values = new ContentValues();
                values.put("userId", uid);
                database.update("ecgRecord", values, "userId='' and fileUniqueId=?", new String[]{ids[i]});
            }
        }
    }

    // Names the screens call; each is the method above under another name.

    public OtherPatient getOtherPatient(String uid, String phone) {
        return findOtherPatientByPhone(uid, phone);
    }

    public ArrayList<OtherPatient> getOtherPatients(String uid) {
        return listOtherPatients(uid);
    }

    public boolean isOtherPatientExist(String uid, OtherPatient otherPatient) {
        return hasOtherPatient(uid, otherPatient);
    }

    public List<Record> getRecords(String uid, String otherPatientPhone) {
        return listRecordsByPatient(uid, otherPatientPhone);
    }

    /**
     * Never returns null: a missing record comes back as a new empty Record.
     */
    public Record getRecord(String uniqueId) {
        return findRecordByUniqueId(uniqueId);
    }

    public Record getRecordByFileId(String uniqueId) {
        return findRecordByUniqueId(uniqueId);
    }

    public Record findRecord(String uniqueId) {
        return findRecordByUniqueId(uniqueId);
    }

    public void saveRecord(Record record, boolean isFromServer) {
        insertRecord(record, isFromServer);
    }

    /**
     * Unlike updateRecord(Record), which writes every non-empty field, this writes only the fields
     * that differ between the two records.
     */
    public void updateRecord(Record record, Record tempRecord) {
        updateRecordDiff(record, tempRecord);
    }

    /**
     * Pages start at 1, as in listRecordsByPage.
     */
    public ArrayList<Record> getOtherRecords(String uid, String phone, int page, int pageSize) {
        return listRecordsByPage(uid, phone, page, pageSize);
    }

    public ArrayList<Record> queryRecords(String uid, String phone, int page, int pageSize) {
        return listRecordsByPage(uid, phone, page, pageSize);
    }
}
