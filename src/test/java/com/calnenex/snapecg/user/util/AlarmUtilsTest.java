/*
 * Schedules one-shot alarms through the app's alarm helper and counts what Robolectric's shadow
 * AlarmManager holds. The alarms are built by setting private fields through reflection.
 */
package com.calnenex.snapecg.user.util;

import android.app.AlarmManager;
import android.content.Context;

import com.calnenex.snapecg.user.domain.AlarmInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilsTest {

    /** A ringing alarm with these repeat days ("0000000" rings once) first ringing at this time. */
    private static AlarmInfo alarm(String days, long time) throws Exception {
        AlarmInfo alarm = new AlarmInfo();
        // Each pair names a private AlarmInfo field and its value; getDeclaredField throws
        // NoSuchFieldException if a name stops matching.
        Object[][] values = {{"ringBell", true}, {"days", days}, {"settingalarmTime", time}};
        for (Object[] value : values) {
            Field field = AlarmInfo.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(alarm, value[1]);
        }
        return alarm;
    }

    /** Two one-shot alarms are both scheduled. */
    @Test
    public void twoOneShotAlarmsAreBothScheduled() throws Exception {
        long now = System.currentTimeMillis();
        // One and two hours ahead (3600000 and 7200000 ms), both in the future and distinct, so
        // each should be pending.
        AlarmUtils.scheduleAlarms(Arrays.asList(alarm("0000000", now + 3600000L), alarm("0000000", now + 7200000L)));
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // A count of 1 would mean the second alarm replaced the first.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
    }
}
