/*
 * One Robolectric test of the heart-rate alarm screen. It seeds the settings with the alarm off
 * and a 40-150 range, turns the switch on, and presses complete twice; it then expects 60 and 100
 * stored and the screen finishing. MineTestServer is started inside the test and stopped in
 * tearDown.
 */
package com.calnenex.snapecg.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alarm switch turns the heart-rate alarm on; the range page saves 60-100 on its second press. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateAlarmActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void alarmIsSwitchedOnAndItsRangeSaved() throws Exception {
        // Besides the server, start points the app's static context and cache path at the
        // Robolectric application and initializes OkGo before the screen is built.
        MineTestServer.start();
        // The seeded range differs from 60-100, so the later assertions can only pass if the
        // screen wrote the new values; the key spellings, including "heart_rate_Max", must match
        // the ones the screen uses.
        SettingPrefs.putBoolean("is_heart_rate", false);
        SettingPrefs.putInt("heart_rate_min", 40);
        SettingPrefs.putInt("heart_rate_Max", 150);
        HeartRateAlarmActivity activity = Robolectric.buildActivity(HeartRateAlarmActivity.class).setup().get();
        activity.findViewById(R.id.ll_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingPrefs.getBooleanWithDefault("is_heart_rate", false));

        activity.findViewById(R.id.btn_complete).performClick(); // resets to 60-100
        activity.findViewById(R.id.btn_complete).performClick(); // saves
        assertEquals(60, SettingPrefs.getIntWithDefault("heart_rate_min", 0));
        assertEquals(100, SettingPrefs.getIntWithDefault("heart_rate_Max", 0));
        assertTrue(activity.isFinishing());
    }
}
