/*
 * Checks that a record made and uploaded while logged out moves to the account once the user logs
 * in. setUp starts the test server and registers the phone; the test stores the record locally,
 * marks it uploaded, logs in with LoginHelper and waits for the outcome. The local row's uid and
 * the server's record list must both show the logged-in user. tearDown stops the server and
 * deletes the record from the local database, if one was made.
 */
package com.calnenex.snapecg.user.util;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.RecordsTestSupport;
import com.lzy.okgo.OkGo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperAnonymousRecordsTest {

    private static final String PHONE = "13800000045";
    private EcgServer server;
    private Record record;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Registers the account before the test, so the log-in below can find it.
        TestServer.register(server, PHONE, "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
        if (record != null) {
            EcgDataManager.getInstance().deleteRecord(record);
        }
    }

    /** A record made and uploaded while logged out belongs to the account after a log-in, here and on the server. */
    @Test
    public void recordMadeLoggedOutJoinsTheAccountAtLogIn() throws Exception {
        assertFalse(SettingPrefs.isLoggedIn());
        // Null as the first argument makes the record with no user; the second is the record time.
        record = RecordsTestSupport.record(null, "20240501120000");
        // A current-time id keeps this row apart from any other in the local database.
        record.id = String.valueOf(System.currentTimeMillis());
        EcgDataManager.getInstance().insertRecord(record, false);
        // The record has to be uploaded before the log-in; that is the case where the server copy
        // must also change owner.
        RecordsTestSupport.uploaded(record);

        // A one-element array lets the anonymous callback write the outcome, since lambdas and
        // inner classes can only capture effectively final locals.
        final String[] outcome = {null};
        new LoginHelper(null, false).login(1, PHONE, PasswordEncoder.encode("secret1"), new LoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess(int loginType) {
                outcome[0] = "success";
            }

            @Override
            public void onRegisterRequired(int loginType, String userName, String userValidation) {
                outcome[0] = "register";
            }

            @Override
            public void onLoginError(int code) {
                outcome[0] = "error " + code;
            }
        });
        // The callback comes asynchronously; the test waits for any outcome, then asserts it was
        // success so that a register or error outcome fails the test by name.
        TestServer.waitFor(() -> outcome[0] != null);
        assertEquals("success", outcome[0]);
        final String userId = SettingPrefs.getUserId();
        // The record is looked up again by fileUniqueId, because the update happens in the
        // database and the record object in hand does not change.
        TestServer.waitFor(() -> userId.equals(EcgDataManager.getInstance().findRecordByUniqueId(record.fileUniqueId).uid));

        // Asks the server for the first page of 15 records with the same headers the app sends, so
        // the list reflects what the logged-in user sees.
        String body = OkGo.post(EcgUrl.GET_RECORDS).headers(JsonCallback.getHttpHeaders())
                .params(RequestParamsHelper.getRecordsHistoryParams(userId, "1", "15", ""))
                .execute().body().string();
        JSONArray list = new JSONObject(body).getJSONObject("data").getJSONArray("list");
        assertEquals(1, list.length());
        // Exactly one record on the server, and it is the one uploaded while logged out, matched
        // by the server id saved at upload.
        assertEquals(record.serverFileId, list.getJSONObject(0).getString("record_id"));
    }
}
