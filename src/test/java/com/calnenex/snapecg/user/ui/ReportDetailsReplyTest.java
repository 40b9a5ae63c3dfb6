/*
 * Checks that a doctor's answer to a sent report reaches both the report screen and the local
 * database. The test uploads a recording, binds a doctor and places a zero-price order for the
 * record directly on the local server. It then confirms the records tab lists the record with send
 * status 2 and has the server post a reply before the report opens. Finally it waits for the reply
 * panel and checks both the shown text and the stored record.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.db.EcgDataManager;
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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportDetailsReplyTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000043", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A report sent to a doctor (listed as sent); the doctor answers; the report fetches and shows the reply. */
    @Test
    public void doctorsReplyShowsOnReport() throws Exception {
        Record record = ReportTestSupport.recorded(user, System.currentTimeMillis() - 10800_000L,
                new short[]{1000, 1000, 1000, 1000, 1000}, 800);
        // Both requests go straight through OkGo with the signed-in headers, and each response is
        // closed because only the server-side effect is needed.
        OkGo.post(EcgUrl.BIND_DOCTOR).headers(JsonCallback.getHttpHeaders()).params("doctor_id", "1001").execute().close();
        JSONObject order = new JSONObject().put("record_id", record.serverFileId).put("doctor_id", "1001")
                .put("service_type_id", "11");
        OkGo.post(EcgUrl.GET_APP_PAY_DATA).headers(JsonCallback.getHttpHeaders()).params("order_price", "0")
                .params("order_type", "3").params("pay_type", "2").params("order_info", order.toString()).execute().close();
        Intent intent = ReportTestSupport.openFromHistory(record);
        // The intent that the records tab starts must carry the record already marked as sent.
        assertEquals(2, ((Record) intent.getSerializableExtra("record")).sendStatus);

        // The reply is posted before the report opens, so it can only appear if the report fetches
        // it.
        server.backend().reply(record.serverFileId, "窦性心律，未见明显异常");
        final ReportDetailsActivity report = Robolectric.buildActivity(ReportDetailsActivity.class, intent).setup().get();
        final View reply = report.findViewById(R.id.report_details_professional_reply);
        TestServer.waitFor(() -> reply.getVisibility() == View.VISIBLE);

        assertEquals("窦性心律，未见明显异常", ((TextView) report.findViewById(R.id.replyContent)).getText().toString());
        Record stored = EcgDataManager.getInstance().findRecordByUniqueId(record.fileUniqueId);
        // Showing the reply also updates the stored record to status 4 with the reply text.
        assertEquals(4, stored.sendStatus);
        assertEquals("窦性心律，未见明显异常", stored.sendRepaly);
    }
}
