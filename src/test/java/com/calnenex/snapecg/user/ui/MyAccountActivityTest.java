package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.ui.MineTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.calnenex.snapecg.user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void showsBalanceAndOpensRechargeBillsAndDevice() throws Exception {
        MineTestServer.logIn();
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.tv_num);
        assertTrue(waitFor(() -> balance.getText().toString().startsWith("\u00a5")));

        activity.findViewById(R.id.btn_account_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.operation).performClick();
        assertEquals(BillRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.login_my_device).performClick();
        assertEquals(MyDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myDeviceShowsTheBoundDeviceAndItsCards() throws Exception {
        com.calnenex.snapecg.user.domain.login.UserInfo user = MineTestServer.logIn();
        MineTestServer.postAs(user.user_token, "/devc/device/bind-device", "device_sn", "B10A00012345");
        MyDeviceActivity activity = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        TextView device = activity.findViewById(R.id.tv_bind_device);
        assertTrue(waitFor(() -> device.getText().toString().contains("B10A00012345")));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.my_device_no_cards_info).getVisibility());
    }
}
