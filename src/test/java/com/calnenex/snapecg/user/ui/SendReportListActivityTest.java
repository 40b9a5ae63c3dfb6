/*
 * Drives SendReportListActivity under Robolectric against a server that TestServer starts for each
 * test, with a user signed in through it in setUp, and stops it in tearDown. The test binds a
 * doctor over HTTP and opens the send list for an uploaded record. It then taps the doctor's row
 * and chooses Alipay in the PayDialog. It checks that the unpaid answer leaves the activity open
 * and the record's send status unchanged.
 */
package com.calnenex.snapecg.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.ListView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.widget.PayDialog;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendReportListActivityTest {

    /**
     * A new server for each test, stopped in tearDown so no state is carried into the next test.
     */
    private EcgServer server;
    /**
     * The signed-in user that setUp returns; records are uploaded under this account.
     */
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000033", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sending to a paid doctor goes through the pay dialog and stops at the unpaid answer: nothing is sent. */
    @Test
    public void paidDoctorSendStopsUnpaid() throws Exception {
        Record record = RecordsTestSupport.uploaded(user, "20240107120000");
        // Binds doctor 1002 on the server before the activity opens, so the doctor list loads
        // exactly one row; only the side effect matters, so the response is closed at once.
        OkGo.post(EcgUrl.BIND_DOCTOR).headers(JsonCallback.getHttpHeaders()).params("doctor_id", "1002").execute().close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendReportListActivity.class)
                .putExtra("record", record).putExtra("serverFileId", record.serverFileId);
        // setup() runs create, start and resume, so the activity has begun loading its lists by
        // the time get() returns.
        final SendReportListActivity activity = Robolectric.buildActivity(SendReportListActivity.class, intent).setup().get();
        final ListView doctors = (ListView) activity.findViewById(R.id.doctor_list);
        // The doctor list fills from the server asynchronously, so the test polls until the single
        // bound doctor is in the adapter.
        TestServer.waitFor(() -> doctors.getAdapter().getCount() == 1);
        // Advancing the main looper 100 ms lets layout run, so the first row has a size before its
        // visible rectangle is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Rect shown = new Rect();
        // The visible height must equal the row's full height, so a row that is only partly on
        // screen fails.
        assertTrue("doctor's row on screen", doctors.getChildAt(0).getGlobalVisibleRect(shown) && shown.height() == doctors.getChildAt(0).getHeight());

        // With a null view and id 0, performItemClick still calls the item-click listener for
        // position 0, as a tap on the first row would.
        doctors.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog);
        dialog.findViewById(R.id.btn_pay_alipay).performClick();
        final String unpaid = activity.getString(R.string.pay_for_fail);
        // Polls until the last toast shows the pay_for_fail text, which signals that the server's
        // unpaid answer has been handled.
        TestServer.waitFor(() -> unpaid.equals(lastToast()));

        // An open activity and a default send status together show that the report was not sent.
        assertFalse(activity.isFinishing());
        assertEquals(Record.SEND_STATUS_DEFAULT, activity.record.sendStatus);
    }
}
