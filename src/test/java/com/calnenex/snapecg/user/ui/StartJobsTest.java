/*
 * Runs the app's start flows end to end. StartApp.Phone launches the launcher activity and runs
 * the app until a given activity is on top. StartApp.startServer supplies the EcgServer, whose
 * verifyCode gives a phone's current verification code, or null when none was sent. setUp clears
 * SettingPrefs' static state first and only then starts the server and a new Phone; tearDown
 * closes every activity before stopping the server. The private post helper calls the server's
 * HTTP API directly, which lets tests set up an account or a competing log-in without going
 * through the UI.
 */
package com.calnenex.snapecg.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.StartApp;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.ui.widget.selectcity.WheelView;
import com.calnenex.snapecg.user.util.PasswordEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The start jobs, each driven from the manifest's launcher activity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * An 11-digit number starting with 1. Unlike "12345" and "2380013800", which the validation
     * test enters, it passes the app's account and phone checks.
     */
    private static final String PHONE = "13800138000";
    /**
     * Mixes letters and digits. An all-digit password such as "123456" is refused with
     * pwd_number_english.
     */
    private static final String PASSWORD = "abc123";

    private EcgServer server;
    private StartApp.Phone phone;

    @Before
    public void setUp() throws Exception {
        // Must run before anything reads SettingPrefs in this test, so no session or settings from
        // an earlier test in the same sandbox carry over.
        freshInstall();
        server = StartApp.startServer();
        phone = new StartApp.Phone();
    }

    @After
    public void tearDown() {
        // Activities are closed before the server stops.
        phone.closeAll();
        server.stop();
    }

    @Test
    public void firstStartLandsOnLogin() throws Exception {
        phone.launch();
        LoginActivity login = phone.runUntilTop(LoginActivity.class);
        // On a first start the account (password) log-in mode is selected and its input view is
        // shown.
        assertTrue(login.accountRadio.isChecked());
        assertEquals(View.VISIBLE, login.accountView.getVisibility());
    }

    @Test
    public void registerThenLogInByPasswordAndBySmsCode() throws Exception {
        phone.launch();
        LoginActivity login = phone.runUntilTop(LoginActivity.class);
        login.agreementCheck.setChecked(true);
        login.registerButton.performClick();

        RegisterActivity register = phone.runUntilTop(RegisterActivity.class);
        register.accountInput.setText(PHONE);
        register.getCodeButton.performClick();
        // Waits until the server holds a code for the phone and the code button has been disabled,
        // so the code is read only after the request completed.
        phone.runUntil(() -> server.verifyCode(PHONE) != null && !register.getCodeButton.isEnabled());
        // The code is taken from the server and typed in, just as a user would copy it from the
        // SMS.
        register.codeInput.setText(server.verifyCode(PHONE));
        register.passwordInput.setText(PASSWORD);
        register.confirmPasswordInput.setText(PASSWORD);
        register.agreeCheckBox.setChecked(true);
        register.nextButton.performClick();

        RegisterInfoActivity info = phone.runUntilTop(RegisterInfoActivity.class);
        info.etName.setText("张三");
        info.etSex.performClick();
        // The sex field opens CityActivity, whose gender wheel is used as the picker.
        Activity sexPicker = phone.runUntilTop(CityActivity.class);
        WheelView sexWheel = sexPicker.findViewById(R.id.id_gender);
        // The wheel must be shown with a non-zero height, so selecting an item acts on a laid-out
        // wheel.
        assertTrue(sexWheel.isShown() && sexWheel.getHeight() > 0);
        // After item 1 is selected and confirmed, RegisterInfoActivity shows that item's text in
        // the sex field.
        sexWheel.setCurrentItem(1);
        sexPicker.findViewById(R.id.tv_dialog_base_sure).performClick();
        phone.runUntilTop(RegisterInfoActivity.class);
        assertEquals("女", info.etSex.getText().toString());
        info.etAge.setText("30");
        info.registerBtn.performClick();

        RegisterSuccessActivity success = phone.runUntilTop(RegisterSuccessActivity.class);
        success.beginUseBtn.performClick();

        // Back on the log-in screen, which fills in the new account and logs in with its password.
        phone.runUntilTop(MainActivity.class);
        // The stored user name is the phone number itself, so registration used the phone as the
        // account.
        assertEquals(PHONE, SettingPrefs.getUserInfo().user_name);
        assertTrue(SettingPrefs.isLoggedIn());

        // Logged out, the user logs in with an SMS code.
        com.calnenex.snapecg.user.config.EcgApplication.loginOut();
        phone.closeAll();
        phone.launch();
        LoginActivity smsLogin = phone.runUntilTop(LoginActivity.class);
        smsLogin.phoneRadio.setChecked(true);
        assertEquals(View.VISIBLE, smsLogin.phoneView.getVisibility());
        smsLogin.phoneEdit.setText(PHONE);
        // The code left from registration is kept. After get-code the server must hold a different
        // one, which proves a new code was issued for this log-in.
        String before = server.verifyCode(PHONE);
        smsLogin.getCodeButton.performClick();
        phone.runUntil(() -> !smsLogin.getCodeButton.isEnabled());
        assertFalse(server.verifyCode(PHONE).equals(before));
        smsLogin.verifyCodeEdit.setText(server.verifyCode(PHONE));
        smsLogin.agreementCheck.setChecked(true);
        smsLogin.loginButton.performClick();
        phone.runUntilTop(MainActivity.class);
        assertTrue(SettingPrefs.isLoggedIn());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedWithTheirMessage() throws Exception {
        phone.launch();
        LoginActivity login = phone.runUntilTop(LoginActivity.class);

        login.accountEdit.setText(PHONE);
        login.passwordEdit.setText(PASSWORD);
        login.loginButton.performClick();
        // Even with a valid account and password, the agreement check is refused first, so it is
        // tested before any other field.
        assertEquals(text(R.string.account_not_agreement), StartApp.lastToast());

        login.agreementCheck.setChecked(true);
        login.accountEdit.setText("");
        login.loginButton.performClick();
        assertEquals(text(R.string.account_not_none), StartApp.lastToast());
        // A non-empty but malformed account gets input_account_error rather than account_not_none.
        login.accountEdit.setText("12345");
        login.loginButton.performClick();
        assertEquals(text(R.string.input_account_error), StartApp.lastToast());
        login.accountEdit.setText(PHONE);
        login.passwordEdit.setText("");
        login.loginButton.performClick();
        assertEquals(text(R.string.password_is_empty), StartApp.lastToast());

        login.phoneRadio.setChecked(true);
        // A 10-digit number starting with 2 is refused at get-code, so no request for it reaches
        // the server.
        login.phoneEdit.setText("2380013800");
        login.getCodeButton.performClick();
        assertEquals(text(R.string.input_phone_error), StartApp.lastToast());
        login.phoneEdit.setText(PHONE);
        // A valid phone with an empty code field is refused with verify_code_empty before any
        // log-in request.
        login.loginButton.performClick();
        assertEquals(text(R.string.verify_code_empty), StartApp.lastToast());

        login.registerButton.performClick();
        RegisterActivity register = phone.runUntilTop(RegisterActivity.class);
        register.accountInput.setText(PHONE);
        // A 3-digit code is refused with check_number; "123456" passes that length rule and moves
        // the refusal on to the all-digit password.
        register.codeInput.setText("123");
        register.nextButton.performClick();
        assertEquals(text(R.string.check_number), StartApp.lastToast());
        register.codeInput.setText("123456");
        register.passwordInput.setText("123456");
        register.confirmPasswordInput.setText("123456");
        register.nextButton.performClick();
        assertEquals(text(R.string.pwd_number_english), StartApp.lastToast());
        // Still null because no get-code request was ever accepted in this test: each refusal
        // stopped before contacting the server.
        assertNull(server.verifyCode(PHONE));
    }

    @Test
    public void laterStartLogsInByTokenAndShowsMain() throws Exception {
        // The account is created through the HTTP API, so the test starts from an existing user
        // without running the registration screens.
        registerOnServer(PHONE, PASSWORD);
        phone.launch();
        logInByPassword(phone.runUntilTop(LoginActivity.class));
        phone.runUntilTop(MainActivity.class);
        // The token saved by the password log-in is kept, so the test can check later that a
        // non-empty token was issued.
        String token = SettingPrefs.getUserInfo().user_token;

        // The first start with a saved session shows the guide, which leads to log-in.
        phone.closeAll();
        phone.launch();
        GuideActivity guide = phone.runUntilTop(GuideActivity.class);
        guide.guideButton.performClick();
        logInByPassword(phone.runUntilTop(LoginActivity.class));
        phone.runUntilTop(MainActivity.class);

        // Later starts log in by the saved token.
        phone.closeAll();
        phone.launch();
        MainActivity main = phone.runUntilTop(MainActivity.class);
        // Tab 0 is selected when the main screen opens through the token log-in.
        assertEquals(0, main.currentTab);
        assertTrue(SettingPrefs.isLoggedIn());
        assertFalse(token.isEmpty());
    }

    @Test
    public void staleTokenSendsTheUserBackToLogin() throws Exception {
        registerOnServer(PHONE, PASSWORD);
        phone.launch();
        logInByPassword(phone.runUntilTop(LoginActivity.class));
        phone.runUntilTop(MainActivity.class);
        phone.closeAll();

        // Logging in elsewhere ends this phone's session.
        post("/api/auth/auth/ulogin", "login_type", "1", "user_name", PHONE,
                "user_validation", PasswordEncoder.encode(PASSWORD), "gt_uid", "");
        // Launching again presents the token saved before the other log-in. The app ends up on
        // LoginActivity with the session cleared.
        phone.launch();
        phone.runUntilTop(LoginActivity.class);
        assertFalse(SettingPrefs.isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        registerOnServer(PHONE, PASSWORD);
        phone.launch();
        LoginActivity login = phone.runUntilTop(LoginActivity.class);
        login.forgetPwdText.performClick();

        ForgetPassWordActivity forget = phone.runUntilTop(ForgetPassWordActivity.class);
        edit(forget, R.id.edit_phone).setText(PHONE);
        forget.findViewById(R.id.btn_get_code).performClick();
        // A disabled code button marks that the code request was made, so the server's code can be
        // read next.
        phone.runUntil(() -> !forget.findViewById(R.id.btn_get_code).isEnabled());
        edit(forget, R.id.edit_verify_code).setText(server.verifyCode(PHONE));
        forget.findViewById(R.id.btn_next).performClick();
        // The new-password view appears only after the server accepts the code.
        phone.runUntil(() -> forget.findViewById(R.id.view_new_password).getVisibility() == View.VISIBLE);
        edit(forget, R.id.edit_new_password).setText("xyz789");
        edit(forget, R.id.edit_confirm_password).setText("xyz789");
        forget.findViewById(R.id.btn_ok).performClick();

        login = phone.runUntilTop(LoginActivity.class);
        assertEquals(text(R.string.reset_password_success), StartApp.lastToast());
        // After a successful reset the reset screen is destroyed, not just hidden below the log-in
        // screen.
        assertTrue(forget.isDestroyed());
        login.accountEdit.setText(PHONE);
        // The old password is tried first and must fail before the new one succeeds.
        login.passwordEdit.setText(PASSWORD);
        login.agreementCheck.setChecked(true);
        login.loginButton.performClick();
        // A failed log-in changes no screen, so there is nothing to wait for and the test runs the
        // app for a fixed 500 ms.
        phone.run(500);
        assertFalse(SettingPrefs.isLoggedIn());
        login.passwordEdit.setText("xyz789");
        login.loginButton.performClick();
        phone.runUntilTop(MainActivity.class);
    }

    @Test
    public void threeTabsSwitch() throws Exception {
        phone.launch();
        LoginActivity login = phone.runUntilTop(LoginActivity.class);
        // The visitor entry opens the main screen without an account.
        login.findViewById(R.id.tv_visitor).performClick();
        MainActivity main = phone.runUntilTop(MainActivity.class);
        int[] tabs = {R.id.main_fragment_detection, R.id.main_fragment_record, R.id.main_fragment_mine};
        // The order 1, 2, 0, 2 reaches every tab, including a switch back to the first one and a
        // repeat of the third.
        for (int index : new int[]{1, 2, 0, 2}) {
            main.findViewById(tabs[index]).performClick();
            phone.run(50);
            assertEquals(index, main.currentTab);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == index, main.findViewById(tabs[i]).isSelected());
                // Fragments are looked up by the tag "0", "1" or "2", matching the tab index. A
                // fragment that has not been created counts as not visible, so tabs created lazily
                // still pass.
                android.support.v4.app.Fragment tab = main.getSupportFragmentManager().findFragmentByTag("" + i);
                assertEquals(i == index, tab != null && tab.isVisible());
            }
        }
    }

    // ------------------------------------------------------------------------------------------

    private void logInByPassword(LoginActivity login) {
        // The account radio is set explicitly, so the password fields are used even if the screen
        // opened in SMS mode.
        login.accountRadio.setChecked(true);
        login.accountEdit.setText(PHONE);
        login.passwordEdit.setText(PASSWORD);
        login.agreementCheck.setChecked(true);
        login.loginButton.performClick();
    }

    private static EditText edit(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Resolved through the application rather than an activity, so messages can be read with no
     * activity at hand.
     */
    private static String text(int res) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(res);
    }

    /** A user registered from another phone, through the server's own API. */
    private void registerOnServer(String name, String password) throws Exception {
        // Asks for a register code first; the server's code for the name is then read back and
        // sent with the registration.
        post("/api/user/user/send-verify-code", "user_name", name, "scene", "register");
        // The password is sent through PasswordEncoder.encode, as the app sends it.
        post("/api/user/user/register", "user_name", name, "full_name", "张三",
                "password", PasswordEncoder.encode(password), "code", server.verifyCode(name),
                "sex", "1", "age", "30", "lat", "", "lnt", "");
    }

    private JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are taken as key, value pairs: for example ("a", "1", "b", "x y") becomes
        // "a=1&b=x+y". An odd count makes kv[i + 1] throw.
        for (int i = 0; i < kv.length; i += 2) {
            // Only values are URL-encoded, and keys are appended as given, so keys must already be
            // form-safe.
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws for HTTP error statuses, so such replies fail
        // here before any JSON is parsed.
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The reply's "code" must be the string "200". optString gives "" when the key is
            // missing, and the whole reply is the failure message.
            assertEquals(reply.toString(), "200", reply.optString("code"));
            return reply;
        }
    }

    /**
     * Each test is a new install: the settings that SettingPrefs keeps in static fields from an
     * earlier test in this sandbox are dropped.
     */
    private static void freshInstall() throws Exception {
        // The three private static fields are set to null through reflection. A name missing from
        // SettingPrefs throws NoSuchFieldException, which fails setUp.
        for (String name : new String[]{"sharedPreferences", "editor", "userInfo"}) {
            Field f = SettingPrefs.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
