package com.calnenex.snapecg.user.fragment;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.MineTestServer;
import com.calnenex.snapecg.user.ui.OtherPatientListActivity;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The live page's "for another person": the person picked from the list is shown, and the record made next carries them. */
@RunWith(RobolectricTestRunner.class)
public class CollectForOtherPatientTest {
    private static final String PHONE = "13900000081";
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:81", "mHealth365", "B10180100081");
    private UserInfo user;

    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (EcgSdkHelper.isConnected() || EcgSdkHelper.isConnecting()) {
            EcgSdkHelper.disconnect("test");
        }
        device.disconnect();
        if (user != null) {
            for (Record r : EcgDataManager.getInstance().listUserRecords(user.user_id)) {
                EcgDataManager.getInstance().deleteRecord(r);
            }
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
        OtherPatient patient = new OtherPatient();
        patient.setName("王五");
        patient.setSex("1");
        patient.setAge("60");
        patient.setPhone(PHONE);
        EcgDataManager.getInstance().saveOtherPatient(user.user_id, patient);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        DeviceInRange.bluetoothOn();
        EcgSdkHelper.init(DeviceInRange.context());
        SettingPrefs.setCheckMode(false);
        SettingPrefs.clearDeviceInfo();
        SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_ONE);
        SettingPrefs.setAcquisitionMethods(0);
        SettingPrefs.putInt2(SettingPrefs.countDownKey, 0);
        CollectECGFragmentTest.releaseLeftOverTab();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        CollectECGFragment page = (CollectECGFragment) main.getSupportFragmentManager().findFragmentByTag("0");

        page.getView().findViewById(R.id.ll_collect_for_others).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OtherPatientListActivity.class.getName(), request.intent.getComponent().getClassName());
        OtherPatientListActivity list = Robolectric.buildActivity(OtherPatientListActivity.class, request.intent).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_patient_list)).getRefreshableView();
        assertTrue("listed", waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount(), 5000));
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        shadowOf(main).clearNextStartedActivities();
        assertEquals("王五", ((TextView) page.getView().findViewById(R.id.tv_other_patient)).getText().toString());

        DeviceInRange.acceptClassic(device);
        page.getView().findViewById(R.id.bluList).performClick();
        DeviceInRange.foundByDiscovery(device);
        assertTrue("samples", waitFor(EcgSdkHelper::isDataReady, 10000));
        page.getView().findViewById(R.id.start_layout).performClick();
        assertTrue("recording", waitFor(() -> page.timeLayout.getVisibility() == View.VISIBLE, 3000));
        assertTrue(waitFor(() -> EcgSdkHelper.getRecordedSeconds() >= 6, 10000));
        EcgSdkHelper.stopRecording();
        assertTrue("report opened", waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));

        Record made = (Record) shadowOf(main).peekNextStartedActivity().getSerializableExtra("record");
        Record record = EcgDataManager.getInstance().findRecordByUniqueId(made.fileUniqueId);
        assertEquals(PHONE, record.otherPatientPhone);
        assertEquals(1, EcgDataManager.getInstance().listRecordsByPatient(user.user_id, PHONE).size());
        assertEquals(record.createRecordTime, EcgDataManager.getInstance().findOtherPatientByPhone(user.user_id, PHONE).getLastCollectTime());
    }
}
