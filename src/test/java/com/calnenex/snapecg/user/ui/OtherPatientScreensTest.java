/*
 * Robolectric tests of the other-patient screens: the list, the add and edit form, the ID-card
 * scan and a patient's history. setUp starts a local test server, signs in a fixed number and
 * deletes that user's other patients from the local database. The first test adds a patient
 * through the form, rejects a short phone number, and waits for the confirmed patient to sync. It
 * then passes the patient back through the list and edits the note. The other two check the scan's
 * failure toast and deleting a history record with a long press.
 */
package com.calnenex.snapecg.user.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.TestServer;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static com.calnenex.snapecg.user.ui.DoctorScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Other patients (recording for someone else) through the screens, signed in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherPatientScreensTest {

    /**
     * The valid patient number, shared by the saved patient and the record in the history test.
     */
    private static final String PHONE = "13900000031";
    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000031", "secret1");
        EcgDataManager.getInstance().deleteOtherPatients(user.user_id); // the database outlives each test
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Answers a picker the form opened (the wheel dialog returns "label,index"). */
    private static void pick(OtherPatientInfoActivity form, int viewId, String result) {
        form.findViewById(viewId).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // receiveResult answers the intent that was started for a result, so the form's result
        // callback sees its own request with RESULT_OK and the "key_result" extra.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_result", result));
    }

    private OtherPatient stored() {
        // Throws if nothing is stored, so it is only called after a save.
        return EcgDataManager.getInstance().listOtherPatients(user.user_id).get(0);
    }

    /**
     * With no one saved, the list opens the add form by itself; a bad phone number is refused; the
     * confirmed patient is saved, synced to the server and handed back as the one to record for;
     * the edit list then changes it.
     */
    @Test
    public void addSyncAndEditOtherPatient() throws Exception {
        Activity list = Robolectric.setupActivity(OtherPatientListActivity.class);
        // With setUp having emptied the list, the list screen opens the add form by itself; this
        // may happen after a load, so it is polled.
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(OtherPatientInfoActivity.class.getName(), addIntent.getComponent().getClassName());

        OtherPatientInfoActivity form = Robolectric.buildActivity(OtherPatientInfoActivity.class, addIntent).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the first-add guide
        ((EditText) form.findViewById(R.id.edt_name)).setText("李四");
        // Picks use the "label,index" form; this sex pick is stored as "2" and the age pick
        // "35,25" as "35", as asserted below.
        pick(form, R.id.view_sex, form.getString(R.string.sex_woman) + ",1");
        pick(form, R.id.view_age, "35,25");
        ((EditText) form.findViewById(R.id.edt_phone)).setText("1390000");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(form.getString(R.string.other_patient_phone_tip), lastToast());
        assertTrue(EcgDataManager.getInstance().listOtherPatients(user.user_id).isEmpty());

        ((EditText) form.findViewById(R.id.edt_phone)).setText(PHONE);
        form.findViewById(R.id.btn_save).performClick();
        // A valid save first asks for confirmation; the positive button confirms, and idling runs
        // the work it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The upload flag turns to 1 only after the asynchronous sync to the server, so it is
        // polled.
        TestServer.waitFor(() -> stored().getUpload() == 1);
        assertEquals("2", stored().getSex());
        assertEquals("35", stored().getAge());

        // Returns the form's result to the list as if the form had closed; the list then finishes
        // with the patient under "other_patient".
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(list.isFinishing());
        OtherPatient chosen = (OtherPatient) shadowOf(list).getResultIntent().getSerializableExtra("other_patient");
        assertEquals(PHONE, chosen.getPhone());

        Activity editList = Robolectric.setupActivity(OtherPatientEditListActivity.class);
        ListView patients = editList.findViewById(R.id.lv_patient_list);
        assertEquals(1, rows(patients));
        patients.performItemClick(null, 0, 0);
        OtherPatientInfoActivity edit = Robolectric.buildActivity(OtherPatientInfoActivity.class,
                shadowOf(editList).getNextStartedActivity()).setup().get();
        // In edit mode the phone field is disabled, while the other fields keep the stored values.
        assertFalse(edit.findViewById(R.id.edt_phone).isEnabled());
        assertEquals("李四", ((TextView) edit.findViewById(R.id.edt_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_note)).setText("高血压");
        // An edit save finishes the form at once, with no confirm dialog, and updates the stored
        // note.
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("高血压", stored().getNote());
    }

    /** The ID-card scan needs the OCR service; its stand-in refuses, so the form says so and stays empty. */
    @Test
    public void idCardScanWithoutOcrService() throws Exception {
        Activity list = Robolectric.setupActivity(OtherPatientListActivity.class);
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        OtherPatientInfoActivity form = Robolectric.buildActivity(OtherPatientInfoActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // The scan entry fails to start the OCR service, so the form shows ocr_init_fail and
        // leaves the name empty.
        form.findViewById(R.id.view_ocr_ll).performClick();
        assertEquals(form.getString(R.string.ocr_init_fail), lastToast());
        assertEquals("", ((TextView) form.findViewById(R.id.edt_name)).getText().toString());
    }

    /** A record made for the other patient shows in their history, and a long press deletes it. */
    @Test
    public void historyOfOtherPatient() throws Exception {
        // Built and inserted straight into the local database; otherPatientPhone ties the record
        // to this patient's history.
        Record record = new Record();
        record.uid = user.user_id;
        record.fileUniqueId = "f-31";
        record.otherPatientPhone = PHONE;
        record.createRecordTime = "20250101120000";
        record.duration = "30";
        EcgDataManager.getInstance().insertRecord(record, false);

        OtherPatientHistoryActivity history = Robolectric.buildActivity(OtherPatientHistoryActivity.class,
                new Intent().putExtra("otherName", "李四").putExtra("otherPhone", PHONE)).setup().get();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
        TestServer.waitFor(() -> rows(list) == 1);

        // Calls the long-click listener directly with position 1 as the first record's position in
        // the refreshable list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
        // Confirming the delete removes the row from the list and the record from the database.
        assertEquals(0, rows(list));
        assertTrue(EcgDataManager.getInstance().listRecordsByPatient(user.user_id, PHONE).isEmpty());
    }
}
