/*
 * Runs the first registration screen: the user enters a phone number or email, requests a
 * verification code, then types the code, a password twice and ticks the agreement box. Clicks
 * arrive in onClick. The get-code path validates the account and calls sendVerifyCode, whose
 * success starts a VerifyCountDownTimer that disables the button for 60 or 180 seconds. The next
 * path runs validateInput, then verifyCode checks the code on the server and, on success, opens
 * RegisterInfoActivity for a result, passing the account, code and password. The account and
 * password fields are written during validation and read later by the network callbacks, and a
 * 20012/200111 result is passed back to this screen's caller before it finishes.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.utils.StringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.LinkUrls;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.RequestBack;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own listener for both buttons, the disclaimer text and the agreement checkbox;
 * onClick still calls super.onClick before handling its own ids.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final int REQUEST_FLAG = 1;
    @Bind(R.id.register_loginuser)
    EditText accountInput;
    @Bind(R.id.register_password)
    EditText passwordInput;
    @Bind(R.id.register_confirmpassword)
    EditText confirmPasswordInput;
    @Bind(R.id.register_next_btn)
    Button nextButton;
    @Bind(R.id.checkbox_button)
    CheckBox agreeCheckBox;
    @Bind(R.id.disclaimer)
    TextView disclaimerText;
    @Bind(R.id.et_code)
    EditText codeInput;
    @Bind(R.id.bt_get_verification)
    Button getCodeButton;

    /**
     * Read from the launching intent in onCreate, and false when the extra is absent.
     */
    boolean fromLoginActivity;
    String pendingAccount;
    String pendingSource;

    @Bind(R.id.layout_01)
    LinearLayout layout01;
    @Bind(R.id.layout_03)
    LinearLayout layout03;
    @Bind(R.id.layout_04)
    LinearLayout layout04;

    /**
     * Trimmed copies of the inputs, captured at click time; sendVerifyCode and verifyCode read
     * these fields, so they send the values that were validated rather than the current text.
     */
    private String account, password, confirmPassword;
    private RequestBack requestBack;
    /**
     * Non-null only while a countdown runs; onFinish resets it to null and cancelCountdown checks
     * for null.
     */
    private VerifyCountDownTimer countDownTimer;
    /**
     * startCountdown must set this before constructing the timer, because the constructor reads it
     * for the first label.
     */
    private int countDownSeconds = 60;
    /**
     * Mirrors the agreement checkbox; validateInput refuses to continue while this is false.
     */
    private boolean agreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        MobclickAgent.onEvent(this, "registNewUser");
        agreeCheckBox.setOnCheckedChangeListener(this);
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        Intent intent = getIntent();
        fromLoginActivity = intent.getBooleanExtra("fromLoginActivity", false);

        // Setting a listener does not fire it for the current state, so this call applies the look
        // for agreed, which starts false, once at startup.
        onCheckedChanged(agreeCheckBox, agreed);

        initViews();
    }

    private void startCountdown() {
        // Any running timer is cancelled first so that two timers never write to the button at
        // once.
        cancelCountdown();
        // Email accounts wait 180 seconds and all others 60; for an email the timer gets 180 *
        // 1000 = 180000 ms with a 1000 ms tick.
        countDownSeconds = AppUtil.isEmail(account)?180:60;
        countDownTimer = new VerifyCountDownTimer(countDownSeconds * 1000, 1000);
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    protected void initViews() {
        setTitleWithBack(R.string.register);
        // Starts with the account row highlighted, matching the keyboard that is shown on
        // accountInput below.
        layout01.setBackgroundResource(R.drawable.login_input_bg_down);
        disclaimerText.setOnClickListener(this);

        setupFocusListeners();

        passwordInput.setTypeface(Typeface.SANS_SERIF);
        confirmPasswordInput.setTypeface(Typeface.SANS_SERIF);

        showKeyboard(accountInput);
    }

    /**
     * Each listener highlights only the row whose field has just gained focus, using the _down
     * drawable, and resets the other three. Losing focus does nothing, so the repaint is left to
     * the listener of the field that gains focus. The code field swaps its own pair of drawables
     * rather than a wrapping layout.
     */
    private void setupFocusListeners() {
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 此处为得到焦点时的处理内容
                if (accountInput.hasFocus()) {// 账号有焦点时
                    layout01.setBackgroundResource(R.drawable.login_input_bg_down);
                    codeInput.setBackgroundResource(R.drawable.register_verification_bg);
                    layout03.setBackgroundResource(R.drawable.login_input_bg);
                    layout04.setBackgroundResource(R.drawable.login_input_bg);
                }
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 此处为得到焦点时的处理内容
                if (codeInput.hasFocus()) {
                    codeInput.setBackgroundResource(R.drawable.register_verification_bg_down);
                    layout01.setBackgroundResource(R.drawable.login_input_bg);
                    layout03.setBackgroundResource(R.drawable.login_input_bg);
                    layout04.setBackgroundResource(R.drawable.login_input_bg);
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 此处为得到焦点时的处理内容
                if (passwordInput.hasFocus()) {
                    layout01.setBackgroundResource(R.drawable.login_input_bg);
                    codeInput.setBackgroundResource(R.drawable.register_verification_bg);
                    layout03.setBackgroundResource(R.drawable.login_input_bg_down);
                    layout04.setBackgroundResource(R.drawable.login_input_bg);
                }
            }
        });
        confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 此处为得到焦点时的处理内容
                if (confirmPasswordInput.hasFocus()) {
                    layout01.setBackgroundResource(R.drawable.login_input_bg);
                    codeInput.setBackgroundResource(R.drawable.register_verification_bg);
                    layout03.setBackgroundResource(R.drawable.login_input_bg);
                    layout04.setBackgroundResource(R.drawable.login_input_bg_down);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_get_verification:
                // The trimmed account is stored in the field because sendVerifyCode, and
                // startCountdown after it, read that value.
                account = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToastRes(R.string.account_not_none);
                    return;
                }
                // Input made only of digits is treated as a phone number; anything else has to
                // pass the email checks.
                if (StringUtils.isNumber(account)) {
                    if (!StringUtils.isPhone(account)) {
                        showToastRes(R.string.phone_iswrong);
                        return;
                    }
                } else {
                    if (account.contains("@")) {
                        String[] strs = account.split("@");
                        if (strs.length == 0 || strs[0].length() < 6 || strs[0].length() > 20) {
                            showToast("邮箱长度6-20位，请输入正确的邮箱");
                            return;
                        }
                        // The full format is then checked by StringUtils.isEmail, and each email
                        // failure shows the same message.
                        if (!StringUtils.isEmail(account)) {
                            showToast("邮箱长度6-20位，请输入正确的邮箱");
                            return;
                        }
                    } else {
                        showToast("邮箱长度6-20位，请输入正确的邮箱");
                        return;
                    }
                }
                // Reached only when the account has passed the phone or email checks above.
                sendVerifyCode();
                break;
            case R.id.register_next_btn:
                // The code is sent to the server only after every local check passes.
                if (validateInput()) {
                    verifyCode(codeInput.getText().toString().trim());
                }
                break;
            case R.id.disclaimer:
                // Opens the disclaimer link from LinkUrls in the in-app web view.
                startActivity(X5WebViewActivity.createIntent(activity, LinkUrls.getLink("disclaimer"), R.string.disclaimer, null));
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_button:
                // Padding is read before the background changes and reapplied afterwards, because
                // setBackgroundResource can replace a view's padding with the padding of the new
                // drawable.
                int pB = nextButton.getPaddingBottom();
                int pT = nextButton.getPaddingTop();
                int pL = nextButton.getPaddingLeft();
                int pR = nextButton.getPaddingRight();
                // The button stays clickable when the box is unchecked; only its background
                // changes, and validateInput enforces the agreement.
                if (isChecked) {
                    agreed = true;
                    nextButton.setBackgroundResource(R.drawable.button_btn_selector);
                    nextButton.setPadding(pL, pT, pR, pB);
                } else {
                    agreed = false;
                    nextButton.setBackgroundResource(R.drawable.register_button_huise_bg);
                    nextButton.setPadding(pL, pT, pR, pB);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back always finishes this screen and consumes the key; other keys are reported as
            // unhandled.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Re-reads and trims the inputs into the shared fields, then checks them in this order:
     * account, code present, code exactly 6 characters, both passwords present, password 6 to 18
     * characters, password content, passwords equal, agreement. The first failure shows its toast
     * and returns false.
     */
    public boolean validateInput() {
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (account.equals("")) {
            showToastRes(R.string.account_not_none);
            return false;
        }

        if (StringUtils.isNumber(account)) {
            if (!StringUtils.isPhone(account)) {
                showToastRes(R.string.phone_iswrong);
                return false;
            }
        } else {
            if (account.contains("@")) {
                String[] strs = account.split("@");
                if (strs.length == 0 || strs[0].length() < 6 || strs[0].length() > 20) {
                    showToast("邮箱长度6-20位，请输入正确的邮箱");
                    return false;
                }
                if (!StringUtils.isEmail(account)) {
                    Log.e("---",account);
                    showToast("邮箱长度6-20位，请输入正确的邮箱");
                    return false;
                }
            } else {
                showToast("邮箱长度6-20位，请输入正确的邮箱");
                return false;
            }
        }

        // The empty check uses the untrimmed code, so "   " passes here, then fails the trimmed
        // length check below with the code-length message.
        if (codeInput.getText().toString().equals("")) {
            showToastRes(R.string.check_isempty);
            return false;
        }

        if (!(codeInput.getText().toString().trim().length() == 6)) {
            showToastRes(R.string.check_number);
            return false;
        }

        if (password.equals("") || confirmPassword.equals("")) {
            showToastRes(R.string.pwd_not_none);
            return false;
        }

        // Length is counted after trimming, so " abc12 " counts as 5 characters and is rejected.
        if (password.length() < 6 || password.length() > 18) {
            showToastRes(R.string.pwd_length);
            return false;
        }

        // When isInvalidPassword returns true, the password is rejected with the
        // pwd_number_english message.
        if (isInvalidPassword(password)) {
            showToastRes(R.string.pwd_number_english);
            return false;
        }

        if (!(password.equals(confirmPassword))) {
            showToastRes(R.string.pwd_not_same);
            return false;
        }

        if (!agreed) {
            showToastRes(R.string.account_not_agreement);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20012 is the request code used in verifyCode; when RegisterInfoActivity returns 200111,
        // that result and its data are forwarded to this screen's caller and this screen closes.
        if (requestCode == 20012 && resultCode == 200111) {
            setResult(200111, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before unbind because its callbacks write to getCodeButton, which
        // unbind sets to null.
        cancelCountdown();
        ButterKnife.unbind(this);
    }

    private void sendVerifyCode(){
        // Asks the server to send a code for the register scene to account, tagging the request
        // with this activity.
        PostRequest request = OkGo.post(EcgUrl.SEND_VERIFY_CODE)
                .tag(this)
                .params("user_name", account)
                .params("scene", "register");
        request.execute(new JsonCallback<BaseResult>(this) {
            @Override
            public void onSuccess(BaseResult baseResult, Call call, Response response) {
                handleResult(baseResult, call, response);
            }

            public void handleResult(BaseResult baseResult, Call call, Response response) {
                // The countdown, and with it the disabled button, starts only when isCode200() is
                // true, so a failed request leaves the button free for another try.
                if(isCode200()) {
                    startCountdown();
                }
            }
        });
    }

    private void verifyCode(String code){
        // Sends the trimmed code, together with account, for the server to check before moving on.
        PostRequest request = OkGo.post(EcgUrl.VERIFY_CODE)
                .tag(this)
                .params("user_name", account)
                .params("code", code);
        request.execute(new JsonCallback<BaseResult>(this) {
            @Override
            public void onSuccess(BaseResult baseResult, Call call, Response response) {
                handleResult(baseResult, call, response);
            }

            public void handleResult(BaseResult baseResult, Call call, Response response) {
                // On success, passes the account, code and password to RegisterInfoActivity under
                // request code 20012, which onActivityResult matches.
                if(isCode200()) {
                    Intent intent = new Intent(RegisterActivity.this.activity, RegisterInfoActivity.class);
                    intent.putExtra("userAccount", account);
                    intent.putExtra("verifyCode", codeInput.getText().toString());
                    intent.putExtra("password", password);
                    intent.putExtra("fromLoginActivity", true);
                    startActivityForResult(intent, 20012);
                }
            }
        });
    }

    /**
     * An inner class, so it can reach getCodeButton and countDownTimer; it rewrites the button
     * label once per second.
     */
    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The first label uses countDownSeconds rather than millisInFuture, so it depends on
            // startCountdown setting that field first; the button stays disabled for the whole
            // countdown.
            getCodeButton.setText(String.format(getString(R.string.verify_code_countdown), String.valueOf(countDownSeconds)));
            getCodeButton.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds the remaining time down: 59500 ms shows as 59.
            getCodeButton.setText(String.format(getString(R.string.verify_code_countdown), String.valueOf(millisUntilFinished/1000)));

        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.again_get_verification_code);
            getCodeButton.setEnabled(true);
            // Clearing the reference lets cancelCountdown skip a timer that has already finished.
            countDownTimer = null;
        }
    }
}
