/*
 * Runs JsonCallback's handling of the {"code","msg","data"} reply against a loopback HttpServer.
 * The server answers every path with whatever string the test last stored in answer. call() sets
 * that reply, posts to the server and runs the main looper until onAfter has run. It returns the
 * result onSuccess saw in slot 0 and the result onAfter saw in slot 1. The tests cover code 200
 * parsed into the typed data, code -1 clearing the stored login, and other codes showing msg as a
 * toast.
 */
package com.calnenex.snapecg.user.http.rest_api;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.dallatec.public_library.basic.utils.AppManager;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Response;

/** The reply envelope {"code","msg","data"} as JsonCallback handles it, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    private HttpServer server;
    private String url;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the URL is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/auth/auth/ulogin";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private BaseResult<UserInfo>[] call(String reply) throws Exception {
        answer = reply;
        // Java cannot create an array of a generic type, so a raw BaseResult array is created
        // under an unchecked suppression.
        @SuppressWarnings("unchecked")
        BaseResult<UserInfo>[] got = new BaseResult[2];
        boolean[] done = new boolean[1];
        OkGo.post(url).execute(new JsonCallback<BaseResult<UserInfo>>() {
            @Override
            public void onSuccess(BaseResult<UserInfo> result, Call call, Response response) {
                got[0] = result;
            }

            @Override
            public void onAfter(BaseResult<UserInfo> result, Exception e) {
                // super.onAfter runs first so JsonCallback's own after-handling still happens
                // before the result is recorded.
                super.onAfter(result, e);
                got[1] = result;
                done[0] = true;
            }
        });
        TestServer.waitFor(() -> done[0]);
        assertTrue(done[0]);
        return got;
    }

    @Test
    public void code200FillsTheTypeArgument() throws Exception {
        BaseResult<UserInfo>[] got = call("{\"code\":\"200\",\"msg\":\"\",\"data\":{\"user_id\":\"7\",\"user_token\":\"t\"}}");

        assertEquals("7", got[0].data.user_id);
        assertEquals("t", got[0].data.user_token);
    }

    @Test
    public void codeMinusOneLogsTheUserOut() throws Exception {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is registered with AppManager before the -1 reply and removed again at the
        // end of the test.
        AppManager.getAppManager().addActivity(top);
        UserInfo user = new UserInfo();
        user.user_id = "7";
        user.user_token = "t";
        SettingPrefs.saveUserInfo(user);

        call("{\"code\":\"-1\",\"msg\":\"登录已失效\",\"data\":\"\"}");

        assertFalse(SettingPrefs.isLoggedIn());
        AppManager.getAppManager().removerActivity(top);
    }

    @Test
    public void codeOneAndOtherCodesShowTheMessage() throws Exception {
        BaseResult<UserInfo>[] got = call("{\"code\":\"1\",\"msg\":\"账号或密码错误\",\"data\":\"\"}");
        // For a non-200 code, onAfter still receives the parsed envelope, so slot 1 holds code
        // "1".
        assertEquals("1", got[1].code);
        assertEquals("账号或密码错误", lastToast());

        call("{\"code\":\"500\",\"msg\":\"服务繁忙\",\"data\":\"\"}");
        assertEquals("服务繁忙", lastToast());
    }
}
