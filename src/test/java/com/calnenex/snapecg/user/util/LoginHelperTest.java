package com.calnenex.snapecg.user.util;

import android.app.Activity;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.ui.WelcomeActivity;
import com.dallatec.public_library.basic.utils.AppManager;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    private static final String PHONE = "13800000001";
    private EcgServer server;
    private Activity screen;
    /**
     * Cleared before each log-in, so get(0) is that call's outcome.
     */
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.register(server, PHONE, "secret1");
        // As in the app, a screen is open: the requests that follow a log-in may meet the stale
        // token before the start-up log-in does, and their log-out prompt goes to the top screen.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // AppManager tracks open screens itself, so the screen is added here and removed in
        // tearDown.
        AppManager.getAppManager().addActivity(screen);
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().removerActivity(screen);
        server.stop();
    }

    /** Logs in as the app does; the start-up log-in (empty validation) comes from WelcomeActivity. */
    private void login(String validation) throws Exception {
        outcomes.clear();
        // An empty validation is the start-up token log-in. It runs from a WelcomeActivity that is
        // built but never started. A password log-in passes no activity.
        new LoginHelper(validation.isEmpty() ? Robolectric.buildActivity(WelcomeActivity.class).get() : null, false)
                .login(1, PHONE, validation, new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoginSuccess(int loginType) {
                        outcomes.add("success");
                    }

                    @Override
                    public void onRegisterRequired(int loginType, String userName, String userValidation) {
                        outcomes.add("register");
                    }

                    @Override
                    public void onLoginError(int code) {
                        outcomes.add("error " + code);
                    }
                });
        // Waits for the first callback only. Later callbacks from the same log-in may still add
        // entries.
        TestServer.waitFor(() -> !outcomes.isEmpty());
    }

    /** A password log-in stores the user and its token; the start-up log-in with that token is accepted. */
    @Test
    public void passwordLoginThenTokenLogin() throws Exception {
        // A wrong password fails with CODE_FAILED and leaves no session.
        login(PasswordEncoder.encode("wrong"));
        assertEquals("error " + LoginHelper.CODE_FAILED, outcomes.get(0));
        assertFalse(SettingPrefs.isLoggedIn());

        login(PasswordEncoder.encode("secret1"));
        assertEquals("success", outcomes.get(0));
        assertTrue(SettingPrefs.isLoggedIn());
        String token = SettingPrefs.getUserInfo().user_token;

        // The token log-in keeps the stored token instead of replacing it.
        login("");
        assertEquals("success", outcomes.get(0));
        assertEquals(token, SettingPrefs.getUserInfo().user_token);
    }

    /** A log-in on another phone makes this token stale: the start-up log-in fails and the user is logged out. */
    @Test
    public void staleTokenLogsOut() throws Exception {
        login(PasswordEncoder.encode("secret1"));
        assertTrue(SettingPrefs.isLoggedIn());
        // A raw log-in for the same account, outside LoginHelper, makes the server issue a new
        // token. That leaves the stored one stale.
        String other = OkGo.post(EcgUrl.LOGIN).params("login_type", 1).params("user_name", PHONE)
                .params("user_validation", PasswordEncoder.encode("secret1")).params("gt_uid", "")
                .execute().body().string();
        // This only checks that the server's reply holds "code":"200".
        assertNotEquals(-1, other.indexOf("\"code\":\"200\""));

        login("");
        // The stale token fails with CODE_FAILED, and the session is cleared.
        assertEquals("error " + LoginHelper.CODE_FAILED, outcomes.get(0));
        assertFalse(SettingPrefs.isLoggedIn());
    }
}
