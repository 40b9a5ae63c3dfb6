/*
 * Checks that a person picked for "collect for others" is shown on the live page and that the next
 * record is filed under them. A person is first saved locally for the logged-in user; clicking the
 * page's button starts OtherPatientListActivity for a result, which the test builds itself from
 * the captured intent, picks the first row in, and hands the result back to the main screen. The
 * device is then connected, a manual record of at least 6 s is stopped, and the opened report's
 * record must carry the person's phone, while the person's last collect time must match the
 * record's creation time.
 */
package com.calnenex.snapecg.user.fragment;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.MineTestServer;
import com.calnenex.snapecg.user.ui.OtherPatientListActivity;
import com.calnenex.standin.StandInEcgDevice;
import com.calnenex.snapecg.user.ui.RecordsTestSupport;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The live page's "for another person": the person picked from the list is shown, and the record made next carries them. */
@RunWith(RobolectricTestRunner.class)
public class CollectForOtherPatientTest {
    /**
     * One phone serves as the person's key, the filter for their records and the value checked on
     * the record.
     */
    private static final String PHONE = "13900000081";
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:81", "mHealth365", "B10180100081");
    private UserInfo user;

    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        CollectECGFragmentTest.close(screen, device);
        RecordsTestSupport.deleteRecords(user);
        if (user != null) {
            // Records filed under the person's phone are deleted one by one, and then every person
            // stored for the user is deleted.
            for (Record r : EcgDataManager.getInstance().listRecordsByPatient(user.user_id, PHONE)) {
                EcgDataManager.getInstance().deleteRecord(r);
            }
            EcgDataManager.getInstance().deleteOtherPatients(user.user_id);
        }
        MineTestServer.stop();
    }

    @Test
    public void recordMadeForThePickedPersonCarriesThem() throws Exception {
        user = MineTestServer.logIn();
        // The person must be saved before the list opens, so that the list has a row to show.
        OtherPatient patient = new OtherPatient();
        patient.setName("王五");
        patient.setSex("1");
        patient.setAge("60");
        patient.setPhone(PHONE);
        EcgDataManager.getInstance().saveOtherPatient(user.user_id, patient);
        CollectECGFragmentTest.roomOnStorage();
        screen = CollectECGFragmentTest.openMain(false);
        MainActivity main = screen.get();
        CollectECGFragment page = CollectECGFragmentTest.livePage(screen);

        page.getView().findViewById(R.id.ll_collect_for_others).performClick();
        // Robolectric only records the started activity, so the list screen is built from this
        // captured intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OtherPatientListActivity.class.getName(), request.intent.getComponent().getClassName());
        OtherPatientListActivity list = Robolectric.buildActivity(OtherPatientListActivity.class, request.intent).setup().get();
        // The pull-to-refresh view wraps a plain ListView, whose header views come before the
        // person rows.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_patient_list)).getRefreshableView();
        // A count above the header count means at least one person row is loaded.
        assertTrue("listed", waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount(), 5000));
        // The position right after the headers is the first person's row.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertTrue(list.isFinishing());
        // Delivers the list's result to the main screen as RESULT_OK, as if the list had returned.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // openedReport peeks at only the next started activity, so the queued list intent is
        // cleared here for the report's intent to be found.
        shadowOf(main).clearNextStartedActivities();
        assertEquals("王五", ((TextView) page.getView().findViewById(R.id.tv_other_patient)).getText().toString());

        CollectECGFragmentTest.connect(page, device);
        CollectECGFragmentTest.startRecording(page, 0, 0);
        assertTrue("recording", waitFor(() -> page.timeLayout.getVisibility() == View.VISIBLE, 3000));
        assertTrue(waitFor(() -> EcgSdkHelper.getRecordedSeconds() >= 6, 10000));
        // Stops through the SDK directly, without the button and its confirm dialog.
        EcgSdkHelper.stopRecording();
        assertTrue("report opened", waitFor(() -> CollectECGFragmentTest.openedReport(main) != null, 20000));

        Record record = CollectECGFragmentTest.openedReport(main);
        assertEquals(PHONE, record.otherPatientPhone);
        // Exactly one record is filed under the phone.
        assertEquals(1, EcgDataManager.getInstance().listRecordsByPatient(user.user_id, PHONE).size());
        assertEquals(record.createRecordTime, EcgDataManager.getInstance().findOtherPatientByPhone(user.user_id, PHONE).getLastCollectTime());
    }
}
