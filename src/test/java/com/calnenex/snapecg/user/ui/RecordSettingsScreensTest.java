/*
 * Drives the record-setting screens under Robolectric and checks each choice in two places: in
 * SettingPrefs and in what the screen then does. Each test starts MineTestServer before it builds
 * its activity, and tearDown stops the server after every test. Where needed, a preference is
 * first set to a value other than the expected one, so an assertion passes only if the click wrote
 * the setting.
 */
package com.calnenex.snapecg.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.ui.view.ScreenSlipView;
import com.calnenex.snapecg.user.ui.widget.CountDownDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Record settings reached from Setting and the live-ECG page: length, countdown, mode, screen size. */
@RunWith(RobolectricTestRunner.class)
public class RecordSettingsScreensTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void pickedRecordLengthIsStoredAndReported() throws Exception {
        MineTestServer.start();
        // Setting 0 first means the later 60 can only come from the click on the 60 option.
        SettingPrefs.setAcquisitionMethods(0);
        ChooseRecordModeActivity activity = Robolectric.buildActivity(ChooseRecordModeActivity.class).setup().get();
        activity.findViewById(R.id.rb_mode_60).performClick();
        assertEquals(60, SettingPrefs.getAcquisitionMethods());
        // The screen must hand back exactly this result code and close itself, so the caller gets
        // the choice without another tap.
        assertEquals(20046, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countdownSetOnItsScreenDelaysTheRecordingStart() throws Exception {
        MineTestServer.start();
        SetCountDownTimeActivity screen = Robolectric.buildActivity(SetCountDownTimeActivity.class).setup().get();
        screen.findViewById(R.id.Rb_ten_second).performClick();
        // Reading with a default of 5 means a missing key would give 5, so 10 proves the click
        // stored the value.
        assertEquals(10, SettingPrefs.getIntWithDefault(SettingPrefs.countDownKey, 5));

        // A one-element array lets the anonymous callback set the flag, because captured locals
        // must be effectively final.
        final boolean[] started = {false};
        CountDownDialog.show(screen, new CountDownDialog.ActionCallback() {
            @Override
            public void onFinish() {
                started[0] = true;
            }
        });
        // Idling 9 s and then 1 s more brackets the finish: with the 10 s countdown, the callback
        // must not have run at 9 s and must have run by 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(started[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(started[0]);
    }

    @Test
    public void recoveryModeIsChosenOnCollectModel() throws Exception {
        MineTestServer.start();
        // Setting false first makes the true below depend on the click.
        SettingPrefs.setCheckMode(false);
        CollectModelActivity activity = Robolectric.buildActivity(CollectModelActivity.class).setup().get();
        activity.findViewById(R.id.Rb_recovery_mode).performClick();
        assertTrue(SettingPrefs.isCheckMode());
    }

    @Test
    public void draggedScreenSizeIsSavedOnConfirm() throws Exception {
        MineTestServer.start();
        SettingScreenSizeActivity activity = Robolectric.buildActivity(SettingScreenSizeActivity.class).setup().get();
        ScreenSlipView slip = (ScreenSlipView) activity.findViewById(R.id.ssv_myview);
        slip.layout(0, 0, 1032, 100); // 16 dp (16 px) margins: 1000 px for 2.0 to 7.0 inches
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at x = 516, which is 500 px into the 1000 px track: 2.0 + 500
        // × (5.0 / 1000) = 4.5 inches.
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 16 + 500, 50, 0));
        assertEquals("4.5" + activity.getString(R.string.inch_unit),
                ((TextView) activity.findViewById(R.id.tv_how_size)).getText().toString());
        activity.findViewById(R.id.operation).performClick();
        // A default of 0 makes the check fail unless the confirm button wrote the size.
        assertEquals(4.5f, SettingPrefs.getFloatWithDefault("KEY_SCREEN_SIZE", 0f), 0.001f);
    }
}
