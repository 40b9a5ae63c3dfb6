/*
 * Checks that the feedback screen fills its phone field from the logged-in user and finishes once
 * a typed message is committed. MineTestServer.logIn runs before the activity is built, so the
 * stored user is there when setup reads it, and tearDown stops that server after the test.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.ui.MineTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.login.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void feedbackIsSentWithTheUsersPhone() throws Exception {
        UserInfo user = MineTestServer.logIn();
        UserFeedbackActivity activity = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        assertEquals(user.user_phone, ((EditText) activity.findViewById(R.id.user_feedback_phone)).getText().toString());
        ((EditText) activity.findViewById(R.id.user_feedback_msg)).setText("测量时经常断开");
        activity.findViewById(R.id.user_feedback_commit).performClick();
        // The commit finishes the screen only after performClick has returned, so the test waits
        // for isFinishing instead of asserting it at once.
        assertTrue(waitFor(activity::isFinishing));
    }
}
