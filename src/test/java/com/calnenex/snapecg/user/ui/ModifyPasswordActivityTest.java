/*
 * A Robolectric test of the change-password screen with a freshly logged-in account. A wrong old
 * password leaves the screen open and the stored token unchanged. The right one finishes the
 * screen, replaces the token, and makes a direct login with the new encoded password return code
 * "200".
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.ui.MineTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.login.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    /**
     * The new password and its confirmation are always equal, so only the old password decides the
     * outcome.
     */
    private static void submit(ModifyPasswordActivity activity, String oldPassword, String newPassword) {
        ((EditText) activity.findViewById(R.id.edit_old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.edit_new_password)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.edit_confirm_password)).setText(newPassword);
        activity.findViewById(R.id.btn_modify).performClick();
    }

    @Test
    public void wrongOldPasswordIsRefusedAndRightOneChangesIt() throws Exception {
        UserInfo user = MineTestServer.logIn();
        String oldToken = user.user_token;
        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();

        submit(activity, "wrong99", "xyz789");
        // waitFor returns false after about five seconds, which is the expected result while the
        // refused screen stays open.
        assertFalse(waitFor(activity::isFinishing));
        assertEquals(oldToken, SettingPrefs.getUserInfo().user_token);

        submit(activity, "abc123", "xyz789");
        assertTrue(waitFor(activity::isFinishing));
        assertNotEquals(oldToken, SettingPrefs.getUserInfo().user_token);
        // Logs in over plain HTTP with login_type "1" and the new password encoded by the app's
        // PasswordEncoder, confirming that the server stored the change.
        assertEquals("200", MineTestServer.post("/auth/auth/ulogin", "login_type", "1", "user_name", user.user_name,
                "user_validation", com.calnenex.snapecg.user.util.PasswordEncoder.encode("xyz789")).get("code").getAsString());
    }
}
