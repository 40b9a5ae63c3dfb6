/*
 * Tests the settings screens under Robolectric and checks each result through SettingPrefs:
 * toggles and stored values on SettingActivity, the channel spacing seek bar and hardware filter
 * on SettingOtherActivity, and the server choice on DeveloperActivity. Each test starts
 * MineTestServer itself, and tearDown stops it. The filter test also opens MainActivity through
 * CollectECGFragmentTest helpers and connects a StandInEcgDevice. A finally block closes both, so
 * a failed assertion does not leave the connection open for later tests.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.fragment.CollectECGFragmentTest;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void togglesAreSavedAndStoredValuesAreShown() throws Exception {
        MineTestServer.start();
        // The preferences are written before the activity is built, so the screen shows these
        // stored values rather than defaults.
        SettingPrefs.setScreenToggle(false);
        SettingPrefs.putBoolean("TOG_BTN_NOTIFY_MSG", true);
        SettingPrefs.putInt(SettingPrefs.countDownKey, 10);
        SettingPrefs.setCheckMode(false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The stored countdown of 10 is shown as the number followed by a unit suffix.
        assertEquals("10 秒", ((TextView) activity.findViewById(R.id.count_down_time)).getText().toString());
        // A check mode of false is shown with the normal_mode text.
        assertEquals(activity.getString(R.string.normal_mode), ((TextView) activity.findViewById(R.id.collect_model)).getText().toString());

        ((ToggleButton) activity.findViewById(R.id.tog_btn_screen)).performClick();
        ((ToggleButton) activity.findViewById(R.id.tog_btn_notify)).performClick();
        // Each click flips the stored value: screen goes from false to true, and notify goes from
        // true to false.
        assertTrue(SettingPrefs.isScreenToggleOn());
        // The read default is true, so only a stored false passes; a missing key would fail.
        assertFalse(SettingPrefs.getBooleanWithDefault("TOG_BTN_NOTIFY_MSG", true));
    }

    @Test
    public void channelSpacingIsStored() throws Exception {
        MineTestServer.start();
        SettingOtherActivity activity = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
        ((SeekBar) activity.findViewById(R.id.seekbar_interval)).setProgress(3);
        // Seek bar progress 3 is stored as 4, one above the bar position. The label shows the same
        // 4, and the default of 2 in the read means a missing key would fail.
        assertEquals(4, SettingPrefs.getIntWithDefault("AdjacentChannelHeight", 2));
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_interval_value)).getText().toString());
    }

    /** With the recorder connected and streaming, the 0.5 Hz hardware filter is switched on in the recorder. */
    @Test
    public void hardwareFilterIsSwitchedOnInTheConnectedRecorder() throws Exception {
        MineTestServer.start();
        StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:36", "mHealth365", "B10180100036");
        ActivityController<MainActivity> main = CollectECGFragmentTest.openMain(false);
        try {
            CollectECGFragmentTest.connect(CollectECGFragmentTest.livePage(main), device);
            SettingOtherActivity activity = Robolectric.buildActivity(SettingOtherActivity.class).setup().get();
            // Opening the screen reads the filter state from the connected recorder behind the
            // loading dialog. The test waits up to 10000 ms for that dialog to close before
            // tapping.
            assertTrue("filter state read", waitFor(() -> !activity.loadingDialog.isShowing(), 10000));

            // Tapping sends the switch command, which shows the same loading dialog again. Waiting
            // for the dialog to close again marks the recorder's reply.
            activity.findViewById(R.id.setting_filter_hardware).performClick();
            assertTrue("switched", waitFor(() -> !activity.loadingDialog.isShowing(), 10000));
            assertEquals(activity.getString(R.string.open), lastToast());
            // The device object itself reports the filter on, so the command reached the recorder
            // rather than only changing the UI.
            assertTrue(device.isFilterOn());
        } finally {
            CollectECGFragmentTest.close(main, device);
        }
    }

    @Test
    public void developerServerChoiceIsStored() throws Exception {
        MineTestServer.start();
        // The current server type is kept so it can be written back after the test changes it.
        String before = SettingPrefs.getServerType();
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        activity.findViewById(R.id.view_server).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the server list is stored as "gray".
        shadowOf(dialog).clickOnItem(1);
        assertEquals("gray", SettingPrefs.getServerType());
        // The previous server type is written back so later tests see the earlier choice.
        SettingPrefs.setServerType(before);
    }
}
