/*
 * Robolectric tests for the account screen and the screens it opens, each with a freshly logged-in
 * account on MineTestServer, which tearDown stops. The first checks that the balance loads and
 * that three entries start the recharge, bill and device screens. The second places a free doctor
 * order, lets a recharge fail, then checks that the recharge record is empty and that the
 * consumption record shows one fully visible row. The third binds a device serial over HTTP and
 * expects the screen to show it with the no-cards note.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.ui.MineTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.StartApp;
import com.calnenex.snapecg.user.adapter.CFragmentPagerAdapter;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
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
        // The balance text starts with the "¥" sign only once it has loaded, so that prefix marks
        // the end of the request.
        assertTrue(waitFor(() -> balance.getText().toString().startsWith("\u00a5")));

        activity.findViewById(R.id.btn_account_recharge).performClick();
        // getNextStartedActivity consumes each recorded start, so every assertion sees only the
        // intent from the click just before it.
        assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.operation).performClick();
        assertEquals(BillRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.login_my_device).performClick();
        assertEquals(MyDeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A recharge that the payment service did not complete was never made: the recharge record lists none;
     * a free reading sent to a doctor shows as a row of the consumption record.
     */
    @Test
    public void unpaidRechargeIsNotInTheRechargeRecord() throws Exception {
        UserInfo user = MineTestServer.logIn();
        // The record is made three hours earlier (10800_000 ms) from five intervals of 1000.
        Record record = ReportTestSupport.recorded(user, System.currentTimeMillis() - 10800_000L,
                new short[]{1000, 1000, 1000, 1000, 1000}, 800);
        // This order is posted directly with a price of "0", so no payment is involved; the class
        // comment expects it as the one consumption row checked below.
        JSONObject order = new JSONObject().put("record_id", record.serverFileId).put("doctor_id", "1001")
                .put("service_type_id", "11");
        OkGo.post(EcgUrl.GET_APP_PAY_DATA).headers(JsonCallback.getHttpHeaders()).params("order_price", "0")
                .params("order_type", "3").params("pay_type", "2").params("order_info", order.toString()).execute().close();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.et_recharge)).setText("50");
        recharge.findViewById(R.id.btn_recharge).performClick();
        // StartApp.lastToast() gives the latest toast text, and the pay-failure text marks the end
        // of the recharge attempt.
        assertTrue(waitFor(() -> recharge.getString(R.string.pay_for_fail).equals(StartApp.lastToast())));

        BillRecordActivity bills = Robolectric.buildActivity(BillRecordActivity.class).setup().get();
        PullToRefreshListView list = bills.findViewById(R.id.viewPager_bill).findViewById(R.id.lv_bill);
        // The recharge list is counted only after its refresh progress view is hidden, so an empty
        // result means a finished load rather than one still running.
        assertTrue(waitFor(() -> list.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE));
        assertEquals(0, DoctorScreensTest.rows(list.getRefreshableView()));

        bills.findViewById(R.id.rl_consumption_record).performClick();
        ViewPager pager = bills.findViewById(R.id.viewPager_bill);
        // The pager fragment at index 1 holds the consumption list, which has its own lv_bill
        // view.
        ListView consumption = ((PullToRefreshListView) ((CFragmentPagerAdapter) pager.getAdapter()).getItem(1).getView()
                .findViewById(R.id.lv_bill)).getRefreshableView();
        assertTrue(waitFor(() -> DoctorScreensTest.rows(consumption) == 1));
        // Beyond being in the adapter, the first data row must be laid out, shown, and end within
        // the list's height, so it is not clipped.
        assertTrue(waitFor(() -> {
            View row = consumption.getChildAt(consumption.getHeaderViewsCount());
            return row != null && row.isShown() && row.getHeight() > 0 && row.getBottom() <= consumption.getHeight();
        }));
    }

    @Test
    public void myDeviceShowsTheBoundDeviceAndItsCards() throws Exception {
        com.calnenex.snapecg.user.domain.login.UserInfo user = MineTestServer.logIn();
        // Binds the serial with the user's token before the screen opens, so the device request on
        // open finds it.
        MineTestServer.postAs(user.user_token, "/devc/device/bind-device", "device_sn", "B10A00012345");
        MyDeviceActivity activity = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        TextView device = activity.findViewById(R.id.tv_bind_device);
        assertTrue(waitFor(() -> device.getText().toString().contains("B10A00012345")));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.my_device_no_cards_info).getVisibility());
    }
}
