package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a report to the reading platform and to a bound third party (the doctor send is in SendReportListActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SendReportListPlatformTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000042", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SendReportListActivity open(Record record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendReportListActivity.class)
                .putExtra("record", record).putExtra("serverFileId", record.serverFileId);
        return Robolectric.buildActivity(SendReportListActivity.class, intent).setup().get();
    }

    /** Taps the row and confirms the send in the question that follows. */
    private static void sendTo(ListView list) {
        list.performItemClick(null, 0, 0);
        // The confirmation question uses the shared library's dialog layout, so its positive
        // button id comes from that library's R.
        ShadowDialog.getLatestDialog().findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
    }

    /** The server's state of the record: 0 not sent, 1 sent. */
    private static String state(Record record) throws Exception {
        String body = OkGo.post(EcgUrl.GET_RECORDS_STATE).headers(JsonCallback.getHttpHeaders())
                .params("record_ids", "[{\"id\":\"" + record.serverFileId + "\"}]").execute().body().string();
        return new JSONObject(body).getJSONArray("data").getJSONObject(0).getString("record_state");
    }

    /**
     * With no service left on the record's device a tap leads to the failure screen ("services used up",
     * device not the bound one); with a service the report is sent and the list closes.
     */
    @Test
    public void sendsToPlatformWhenTheDeviceHasAService() throws Exception {
        Record record = RecordsTestSupport.uploaded(user, "20240401120000");
        SendReportListActivity activity = open(record);
        ListView plats = (ListView) activity.findViewById(R.id.plat_list);
        TestServer.waitFor(() -> plats.getAdapter().getCount() == 1);
        // Without a service, the tap opens the failure screen directly, with no confirmation
        // question.
        plats.performItemClick(null, 0, 0);
        Intent fail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendEcgReportFailActivity.class.getName(), fail.getComponent().getClassName());
        // The default of 0 makes the check fail if the extra is missing.
        assertEquals(20044, fail.getIntExtra("fail_kind", 0));
        // A refused send leaves the record marked not sent on the server.
        assertEquals("0", state(record));

        // A service is added to the record's own device. A new screen is then opened so the
        // platform row is loaded with that service in place.
        server.backend().addServices(record.deviceId, 1);
        SendReportListActivity again = open(record);
        ListView offered = (ListView) again.findViewById(R.id.plat_list);
        TestServer.waitFor(() -> offered.getAdapter().getCount() == 1);
        sendTo(offered);
        TestServer.waitFor(again::isFinishing);
        assertEquals(again.getString(R.string.send_report_ok), lastToast());
        // After a platform send the record's local send status is 2.
        assertEquals(2, again.record.sendStatus);
        assertEquals("1", state(record));
    }

    /** A third-party platform the user linked is offered; sending to it closes the list. */
    @Test
    public void sendsToBoundThirdParty() throws Exception {
        Record record = RecordsTestSupport.uploaded(user, "20240402120000");
        // linkThird returns whether the link was made. The list below depends on it.
        assertTrue(server.backend().linkThird(user.user_id, "111111", "心电随访平台", "t-42"));
        SendReportListActivity activity = open(record);
        ListView thirds = (ListView) activity.findViewById(R.id.third_list);
        TestServer.waitFor(() -> thirds.getAdapter().getCount() == 1);
        // The third-party list is shown once it holds the linked platform.
        assertEquals(View.VISIBLE, thirds.getVisibility());

        sendTo(thirds);
        TestServer.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.send_report_ok), lastToast());
        assertEquals("1", state(record));
    }
}
