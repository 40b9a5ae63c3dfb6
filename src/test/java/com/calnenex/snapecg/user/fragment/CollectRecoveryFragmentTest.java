package com.calnenex.snapecg.user.fragment;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.ui.CollectModelActivity;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.MineTestServer;
import com.calnenex.snapecg.user.util.RecordXml;
import com.calnenex.standin.StandInEcgDevice;
import com.calnenex.snapecg.user.ui.RecordsTestSupport;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Exercise rehab (recovery mode, B10): the page shows posture, cadence, steps, METs and calories as
 * the code works them out from the device's motion data, and the session's record keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectRecoveryFragmentTest {
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:61", "mHealth365", "B10180100061");
    private UserInfo user;

    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        CollectECGFragmentTest.close(screen, device);
        SettingPrefs.setCheckMode(false);
        RecordsTestSupport.deleteRecords(user);
        MineTestServer.stop();
    }

    /**
     * Text of the TextView with this id inside the given view.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionShowsTheDevicesMotionAndItsRecordKeepsIt() throws Exception {
        user = MineTestServer.logIn();
        CollectECGFragmentTest.roomOnStorage();
        // A countdown of 0, the value startRecording uses for an immediate start, so pressing the
        // collect button starts at once.
        SettingPrefs.putIntCommit(SettingPrefs.countDownKey, 0);
        // true opens check mode, so the detect tab shows CollectRecoveryFragment.
        screen = CollectECGFragmentTest.openMain(true);
        MainActivity main = screen.get();
        // The generic livePage is cast here to the rehab page; a different page type would fail
        // the cast.
        CollectRecoveryFragment page = CollectECGFragmentTest.livePage(screen);
        View v = page.getView();

        CollectECGFragmentTest.connect(page, device);
        // the stand-in sways once a second: walking, 3.5 METs, 3.5 * 3.5 * 60 kg / 200 kcal/h
        assertTrue("motion", waitFor(() -> main.getString(R.string.posture_01).equals(text(v, R.id.posture)), 10000));
        assertEquals(String.format(main.getString(R.string.mets), "3.5"), text(v, R.id.tv_mets));
        // 3.5 * 3.5 * 60 / 200 = 3.675, which is shown to two decimals as 3.68.
        assertEquals(String.format(main.getString(R.string.calorie_consume), "3.68"), text(v, R.id.tv_calorie_consume));
        // The step total begins at "0", so any other text means that steps were counted.
        String noSteps = String.format(main.getString(R.string.total_step), "0");
        assertTrue("steps", waitFor(() -> !noSteps.equals(text(v, R.id.tv_total_step)), 10000));
        // The rate is shown as three digit views, so 75 bpm reads "075".
        assertTrue("heart rate", waitFor(() -> "075".equals(CollectECGFragmentTest.digits(v.findViewById(R.id.heart_num_layout))), 10000));

        v.findViewById(R.id.collect_button).performClick();
        // The button's text becomes the "end" string once recording runs.
        assertTrue("recording", waitFor(() -> main.getString(R.string.end).equals(text(v, R.id.collect_button)), 5000));
        assertTrue(waitFor(() -> EcgSdkHelper.getRecordedSeconds() >= 6, 10000));
        // A second press asks for confirmation, and its positive button ends the record.
        v.findViewById(R.id.collect_button).performClick();
        ((EcgDialog) ShadowDialog.getLatestDialog()).findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
        assertTrue("report opened", waitFor(() -> CollectECGFragmentTest.openedReport(main) != null, 20000));

        // Reloads the opened report's record with its rehab values, which are held as strings.
        Record record = RecordXml.loadRecovery(CollectECGFragmentTest.openedReport(main));
        assertEquals(Record.COLLECT_MODEL_RECOVERY, record.collectModel);
        assertTrue("steps " + record.stepNumber, Integer.parseInt(record.stepNumber) > 0);
        assertTrue("cadence " + record.presentCadence, Integer.parseInt(record.presentCadence) > 0);
        // The expected 3.68 kcal/h is above this bound of 3.
        assertTrue("kcal/h " + record.heatConsumption, Double.parseDouble(record.heatConsumption) > 3);
        // a steady walk (3.5 METs) at a steady 75 bpm: the record keeps METs 3.5 and about 75 as the
        // lowest and highest rate (the rate worked out from the beats may be off by a few for one beat)
        assertEquals("3.5", record.metabolicEquivalent);
        // Both the lowest and highest rate may lie up to 10 bpm from 75.
        assertTrue("min " + record.minHeartRate, Math.abs(Integer.parseInt(record.minHeartRate) - 75) <= 10);
        assertTrue("max " + record.maxHeartRate, Math.abs(Integer.parseInt(record.maxHeartRate) - 75) <= 10);
    }

    /** Rehab chosen in Settings while the live page shows: the rehab page that replaces it gets the device's data. */
    @Test
    public void modeSwitchedInSettingsWhileRunningFeedsTheRehabPage() throws Exception {
        // The server is started without a login, since this test makes no record.
        MineTestServer.start();
        screen = CollectECGFragmentTest.openMain(false);
        // Normal mode shows CollectECGFragment first.
        assertTrue(CollectECGFragmentTest.livePage(screen) instanceof CollectECGFragment);
        // Pauses the main screen as if the user had left for the settings screen.
        screen.pause();
        CollectModelActivity settings = Robolectric.buildActivity(CollectModelActivity.class).setup().get();
        settings.findViewById(R.id.Rb_recovery_mode).performClick();
        settings.finish();
        screen.resume();
        // Idling the main looper after the resume runs the pending work that replaces the page.
        shadowOf(Looper.getMainLooper()).idle();

        // Tag "0" now holds the rehab page; a page of any other type would fail this cast.
        CollectRecoveryFragment page = CollectECGFragmentTest.livePage(screen);
        CollectECGFragmentTest.connect(page, device);
        View hr = page.getView().findViewById(R.id.heart_num_layout);
        assertTrue("heart rate", waitFor(() -> "075".equals(CollectECGFragmentTest.digits(hr)), 10000));
    }
}
