/*
 * Runs the reset as two panels on one screen: the verify panel takes the phone and an SMS code,
 * and only after the server accepts the code is it swapped for the new-password panel. checkPhone
 * validates the phone field and stores the number, which the send and verify requests post.
 * verifyCode's success keeps the accepted phone and code, and setNewPassword sends them with the
 * encoded password. A successful send starts VerifyCodeTimer, which disables the code button while
 * it counts down; onDestroy cancels it. Each request is tagged with this activity.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.PasswordEncoder;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 忘记密码：手机号收取验证码，验证通过后设置新密码（SEND_VERIFY_CODE, VERIFY_CODE,
 * SET_NEW_PASSWORD）。Opened from LoginActivity; on success it closes and the user logs in with
 * the new password.
 */
public class ForgetPassWordActivity extends BaseActivity {

    /**
     * Step-one panel, hidden once the code is verified.
     */
    private View verifyView;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button getCodeButton;

    /**
     * Step-two panel, made visible only in the VERIFY_CODE success callback.
     */
    private View newPasswordView;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    /**
     * The phone and code that the server accepted; the new password is set for them.
     */
    private String phone;
    /**
     * Set only in verifyCode's success callback; setNewPassword posts it as the code parameter.
     */
    private String verifyCode;

    /**
     * Countdown length in seconds; the timer gets countdownSeconds * 1000 ms with a 1000 ms tick,
     * so 60 gives 60000 ms.
     */
    private int countdownSeconds = 60;
    /**
     * Null until a send succeeds, and null again after onDestroy.
     */
    private VerifyCodeTimer verifyTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    protected void initViews() {
        setTitleWithBack(R.string.reset_password);

        verifyView = findViewById(R.id.view_verify);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        newPasswordView = findViewById(R.id.view_new_password);
        newPasswordEdit = (EditText) findViewById(R.id.edit_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edit_confirm_password);

        getCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Puts focus and the keyboard on the phone field as soon as the screen opens.
        showKeyboard(phoneEdit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_code: // 获取验证码
                // Besides validating, checkPhone stores the number that the request then posts.
                if (checkPhone()) {
                    sendVerifyCode();
                }
                break;
            case R.id.btn_next: // 验证验证码
                if (checkPhone()) {
                    String code = verifyCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showToastRes(R.string.verify_code_empty);
                        return;
                    }
                    verifyCode(code);
                }
                break;
            case R.id.btn_ok: // 设置新密码
                String password = newPasswordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                // The checks run in order, and each one shows one toast and stops: empty fields,
                // length, the isInvalidPassword check, and finally whether the two entries match.
                if (password.equals("") || confirmPassword.equals("")) {
                    showToastRes(R.string.pwd_not_none);
                    return;
                }
                // Example: 5 or 19 characters are rejected here, while 6 and 18 both pass.
                if (password.length() < 6 || password.length() > 18) {
                    showToastRes(R.string.pwd_length);
                    return;
                }
                if (isInvalidPassword(password)) {
                    showToastRes(R.string.pwd_number_english);
                    return;
                }
                if (!password.equals(confirmPassword)) {
                    showToastRes(R.string.pwd_not_same);
                    return;
                }
                setNewPassword(password);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false after a toast when the field is empty or fails AppUtil.isPhone; on success it
     * overwrites phone, so the field's latest value is what the next request posts.
     */
    private boolean checkPhone() {
        String text = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToastRes(R.string.phone_empty);
            return false;
        } else if (!AppUtil.isPhone(text)) {
            showToastRes(R.string.input_phone_error);
            return false;
        }
        phone = text;
        return true;
    }

    private void sendVerifyCode() {
        // user_name carries the phone, and scene "forget" marks this send as the
        // forgotten-password case.
        OkGo.post(EcgUrl.SEND_VERIFY_CODE)
                .tag(this)
                .params("user_name", phone)
                .params("scene", "forget")
                .execute(new JsonCallback<BaseResult>(this) {
                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            // The countdown starts only after a 200 reply, so a failed send leaves
                            // the button enabled; the timer's constructor disables the button,
                            // which blocks a second send while it runs.
                            verifyTimer = new VerifyCodeTimer(countdownSeconds * 1000, 1000);
                            verifyTimer.start();
                        }
                    }
                });
    }

    private void verifyCode(final String code) {
        // Captured when the request is made, so the phone saved on success is the one that was
        // actually verified, even if checkPhone changed the field in the meantime.
        final String account = phone;
        OkGo.post(EcgUrl.VERIFY_CODE)
                .tag(this)
                .params("user_name", account)
                .params("code", code)
                .execute(new JsonCallback<BaseResult>(this) {
                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            verifyCode = code;
                            phone = account;
                            // Swapping the panels here is what opens step two; on any reply other
                            // than 200 the verify panel stays on screen.
                            verifyView.setVisibility(View.GONE);
                            newPasswordView.setVisibility(View.VISIBLE);
                            showKeyboard(newPasswordEdit);
                        }
                    }
                });
    }

    private void setNewPassword(String password) {
        OkGo.post(EcgUrl.SET_NEW_PASSWORD)
                .tag(this)
                .params("user_name", phone)
                .params("code", verifyCode)
                .params("new_password", PasswordEncoder.encode(password))
                .execute(new JsonCallback<BaseResult>(this) {
                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            showToastRes(R.string.reset_password_success);
                            // Only a 200 reply closes the screen; otherwise the user stays on the
                            // password panel and can try again.
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls from touching the button of a destroyed
        // activity.
        if (verifyTimer != null) {
            verifyTimer.cancel();
            verifyTimer = null;
        }
    }

    /**
     * A non-static inner class, so it can read getCodeButton and countdownSeconds from the
     * enclosing activity.
     */
    class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Shows the full count and disables the button as soon as the timer is built, before
            // start() is called.
            getCodeButton.setText(String.format(getString(R.string.verify_code_countdown), String.valueOf(countdownSeconds)));
            getCodeButton.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The division truncates: 59800 ms left is shown as 59.
            getCodeButton.setText(String.format(getString(R.string.verify_code_countdown), String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is re-enabled with the retry text.
            getCodeButton.setText(R.string.again_get_verification_code);
            getCodeButton.setEnabled(true);
        }
    }
}
