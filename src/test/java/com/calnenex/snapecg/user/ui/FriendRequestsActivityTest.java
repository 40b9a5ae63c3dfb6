/*
 * Robolectric tests for the screen that lists doctors' replies, run against a local test server
 * that setUp starts and signs a fixed number into, and that tearDown stops after deleting that
 * user's records. The first test uploads a record and sends it to doctor 1001 through the
 * send-list screen. It then has the server backend store a reply, and checks the main screen's
 * records hint and the reply row's title, content and time format. The second test feeds a
 * status-8 push payload straight into the push service, then checks that the Mine-tab hints appear
 * and that clicking the message entry hides them and opens the reply list.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.ui.DoctorScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.getui.GeTuiIntentService;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** My messages after a doctor has replied to a report that was sent to him. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsActivityTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000051", "secret1");
    }

    @After
    public void tearDown() {
        RecordsTestSupport.deleteRecords(user);
        server.stop();
    }

    /** Sends the record to the free doctor 1001 through the send list, as the report screen leads there. */
    private void sendToDoctor(Record record) throws Exception {
        // Binds doctor 1001 to the signed-in user with a direct request carrying the app's
        // headers, so the send list below has the single doctor row the wait expects; execute()
        // runs synchronously and its response is closed at once.
        OkGo.post(EcgUrl.BIND_DOCTOR).headers(JsonCallback.getHttpHeaders()).params("doctor_id", "1001").execute().close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendReportListActivity.class)
                .putExtra("record", record).putExtra("serverFileId", record.serverFileId);
        // setup() runs create, start and resume, but the doctor list fills asynchronously, so its
        // row count is polled before clicking.
        SendReportListActivity send = Robolectric.buildActivity(SendReportListActivity.class, intent).setup().get();
        ListView doctors = (ListView) send.findViewById(R.id.doctor_list);
        TestServer.waitFor(() -> doctors.getAdapter().getCount() == 1);
        // Clicking the only row opens a confirm dialog; its positive button starts the send, and
        // the screen finishes once the send completes.
        doctors.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
        TestServer.waitFor(send::isFinishing);
        // Checks the state the wait was for, so the test fails if the screen never finished.
        assertTrue(send.isFinishing());
    }

    @Test
    public void doctorsReplyIsListedWithItsContent() throws Exception {
        Record record = RecordsTestSupport.uploaded(user, "20240108120000");
        sendToDoctor(record);
        // The backend must report that it stored the reply for this file id, or the test stops
        // here.
        assertTrue(server.backend().reply(record.serverFileId, "窦性心律，未见明显异常"));

        // the main screen marks the records tab while the reply is unread
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The unread state arrives asynchronously, so the hint is polled; the main screen is then
        // torn down so its lifecycle does not overlap the reply list.
        TestServer.waitFor(() -> main.get().recordHintText.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.get().recordHintText.getVisibility());
        main.pause().stop().destroy();

        FriendRequestsActivity page = Robolectric.setupActivity(FriendRequestsActivity.class);
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        TestServer.waitFor(() -> rows(list) == 1);
        assertEquals(View.GONE, page.findViewById(R.id.no_data_layout).getVisibility());
        // With header views, the list's adapter counts headers first, so getHeaderViewsCount() is
        // the position of the first data row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("王建国回复了您的报告", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("窦性心律，未见明显异常", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // its time as a date, as the app shows times, not as a number
        String time = ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
        // The shape is four-digit year, two-digit month and day, then hours, minutes and seconds;
        // the shown text is the failure message, so a mismatch prints what the row showed.
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    /** The push of a new message (type 8) marks the Mine tab; opening my messages clears the mark. */
    @Test
    public void messagePushShowsTheMineHintUntilOpened() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Switches to the Mine tab so its message hint is in place before the push; idling runs
        // the work the switch posted.
        main.onTabClicked(main.findViewById(R.id.main_fragment_mine));
        shadowOf(Looper.getMainLooper()).idle();
        View hint = main.findViewById(R.id.tv_msg_hint);
        assertEquals(View.GONE, hint.getVisibility());

        String push = "{\"status\":8,\"time\":\"1704700800\",\"info\":{\"contentTitle\":\"我的消息\","
                + "\"contentText\":\"王建国回复了您的报告\"}}";
        // Calls the push callback directly with a message built around the UTF-8 payload, with no
        // push connection involved; the idle that follows runs any UI work the service posted to
        // the main looper.
        new GeTuiIntentService().onReceiveMessageData(RuntimeEnvironment.getApplication(),
                new GTTransmitMessage("app", "task", "m1", main.getPackageName(), "cid", push.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.VISIBLE, main.mineHintText.getVisibility());

        main.findViewById(R.id.mine_my_message).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debounce is static
        assertEquals(View.GONE, hint.getVisibility());
        // Robolectric records the started intent instead of launching it, so the next-started
        // activity shows where the click led.
        assertEquals(FriendRequestsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
