/*
 * Opens the profile modify screen for field ID 4 with an empty starting value and enters an
 * ID-card number that must be refused. The test checks the toast that names the reason and that
 * the screen stays open. The user is logged in on the test server first, and tearDown stops the
 * server.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.calnenex.snapecg.user.R;

/** The ID-card field of the profile (the only ID-card check in the app): an invalid number is refused with its reason. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoModifyActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void idCardWithAnInvalidMonthIsRefused() throws Exception {
        MineTestServer.logIn();
        UserInfoModifyActivity activity = Robolectric.buildActivity(UserInfoModifyActivity.class,
                new Intent().putExtra("ID", 4).putExtra("flag", "")).setup().get();
        ((EditText) activity.findViewById(R.id.et_address)).setText("110101199013011237");
        activity.findViewById(R.id.operation).performClick();
        // lastToast is the text of the most recent toast. The message has to be this exact reason,
        // not just any refusal.
        assertEquals("身份证号中的月份无效", lastToast());
        assertFalse(activity.isFinishing());
    }
}
