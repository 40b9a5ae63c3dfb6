/*
 * Writes settings synchronously and reads them back, then round-trips the collection device type
 * and the logged-in user through SettingPrefs.
 */
package com.calnenex.snapecg.user.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnenex.snapecg.user.domain.login.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingPrefsTest {

    /** The settings store: synchronous writes, the device type and the logged-in user. */
    @Test
    public void storesSettingsDeviceTypeAndUser() throws Exception {
        // Each commit write returns true only if the value was stored at once.
        assertTrue(SettingPrefs.putBooleanCommit(SettingPrefs.KEY_FIRST_USE, false));
        assertTrue(SettingPrefs.putIntCommit(SettingPrefs.countDownKey, 3));
        assertTrue(SettingPrefs.putFloatCommit(SettingPrefs.KEY_SCREEN_SIZE, 5.5f));
        // Each default differs from the stored value, so reading back a default instead of the
        // stored value fails.
        assertFalse(SettingPrefs.getBooleanWithDefault(SettingPrefs.KEY_FIRST_USE, true));
        assertEquals(3, SettingPrefs.getIntWithDefault(SettingPrefs.countDownKey, 5));
        assertEquals(5.5f, SettingPrefs.getFloatWithDefault(SettingPrefs.KEY_SCREEN_SIZE, 0f), 0f);

        SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_SIX);
        assertEquals(SettingPrefs.CollectionDeviceType.TYPE_SIX, SettingPrefs.getCollectionDeviceType());

        UserInfo user = new UserInfo();
        user.user_id = "9";
        user.user_token = "tok";
        SettingPrefs.saveUserInfo(user);
        // Saving a user with a token counts as logged in, and clearUserInfo ends that.
        assertTrue(SettingPrefs.isLoggedIn());
        assertEquals("tok", SettingPrefs.getUserInfo().user_token);
        SettingPrefs.clearUserInfo();
        assertFalse(SettingPrefs.isLoggedIn());
    }
}
