/*
 * Exercises EcgDataManager against the app's database. Rows are tagged with a per-test uid, and
 * records also get fresh ids and unique ids, so rows from other tests or the app's own threads are
 * not counted.
 */
package com.calnenex.snapecg.user.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EcgDataManagerTest {

    private EcgDataManager db;
    /**
     * Each run uses a new uid from nanoTime, so listings see only this test's rows.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        db = EcgDataManager.getInstance();
        uid = "u" + System.nanoTime();
    }

    /** Records: save, list a page (newest first), update, delete. */
    @Test
    public void savesPagesUpdatesAndDeletesRecords() {
        long base = System.nanoTime();
        for (int i = 0; i < 3; i++) {
            Record r = new Record();
            r.id = String.valueOf(base + i);
            r.uid = uid;
            r.fileUniqueId = UUID.randomUUID().toString();
            // Times differ only in the last digit, so newest first means "...02", then "...01",
            // then "...00".
            r.createRecordTime = "2024010512000" + i;
            r.duration = "60";
            // Records not marked uploaded could be changed by the app's recovery thread while the
            // test runs.
            r.dataFileStatus = Record.FILE_STATUS_UPLOAD_SUCCESS; // the app's recovery thread leaves uploaded records alone
            db.insertRecord(r, false);
        }

        // Page 1 of size 2 holds the two newest of three records, and page 2 holds the remaining
        // one.
        List<Record> first = db.listRecordsByPage(uid, "", 1, 2);
        assertEquals(2, first.size());
        assertEquals("20240105120002", first.get(0).createRecordTime);
        assertEquals(1, db.listRecordsByPage(uid, "", 2, 2).size());

        Record newest = first.get(0);
        // The non-ASCII note checks that text survives the round trip unchanged.
        newest.note = "胸闷";
        db.updateRecord(newest);
        assertEquals("胸闷", db.findRecordByUniqueId(newest.fileUniqueId).note);

        // none of them is uploaded yet (no server id): a send status or a diff reaches no other record
        newest.sendStatus = Record.SEND_STATUS_NO_REPLAY;
        db.updateSendStatus(newest);
        assertEquals(Record.SEND_STATUS_DEFAULT, db.findRecordByUniqueId(first.get(1).fileUniqueId).sendStatus);
        Record noted = db.findRecordByUniqueId(newest.fileUniqueId);
        noted.note = "心悸";
        // Passes the stored row and the edited copy; only the changed note should be written, and
        // only to this record.
        db.updateRecordDiff(newest, noted);
        assertEquals("心悸", db.findRecordByUniqueId(newest.fileUniqueId).note);
        assertEquals("", db.findRecordByUniqueId(first.get(1).fileUniqueId).note);

        db.deleteRecord(newest);
        // A deleted record is looked up as an empty Record, not null, so the check is on its
        // unique id.
        assertTrue(TextUtils.isEmpty(db.findRecordByUniqueId(newest.fileUniqueId).fileUniqueId));
        assertEquals(2, db.listRecordsByPage(uid, "", 1, 10).size());
    }

    /** Other patients: save, upsert by phone, list the ones not uploaded, delete. */
    @Test
    public void savesUpdatesListsAndDeletesOtherPatients() {
        // The null id makes the first save an insert. The phone number is what the second save
        // matches on.
        OtherPatient p = new OtherPatient(null, "", "李四", "1", "60", "13900000001", "", "", "", "1", 0);
        db.saveOtherPatient(uid, p);
        p.setName("李四四");
        // Saving again under the same phone updates the row, so the list still holds one entry
        // with the new name.
        db.saveOtherPatient(uid, p);

        List<OtherPatient> all = db.listOtherPatients(uid);
        assertEquals(1, all.size());
        assertEquals("李四四", all.get(0).getName());
        // Nothing has been uploaded, so the one patient counts as not uploaded.
        assertEquals(1, db.listUnuploadedOtherPatients(uid).size());

        db.deleteOtherPatients(uid);
        assertEquals(0, db.listOtherPatients(uid).size());
    }
}
