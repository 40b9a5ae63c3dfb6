package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.LinkUrls;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.LoginHelper;
import com.calnenex.snapecg.user.util.PasswordEncoder;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Login screen with two modes, account plus password and phone plus verification code; the
 * agreement box must be ticked before either mode will send a login request.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.rg_login)
    RadioGroup loginModeGroup;

    @Bind(R.id.rb_login_account)
    RadioButton accountRadio;
    @Bind(R.id.rb_login_phone)
    RadioButton phoneRadio;

    @Bind(R.id.view_account)
    View accountView;
    @Bind(R.id.edit_account)
    EditText accountEdit;
    @Bind(R.id.edit_password)
    EditText passwordEdit;
    @Bind(R.id.cb_pwd_visible)
    CheckBox pwdVisibleCheck;

    @Bind(R.id.view_phone)
    View phoneView;
    @Bind(R.id.edit_phone)
    EditText phoneEdit;
    @Bind(R.id.edit_verify_code)
    EditText verifyCodeEdit;
    @Bind(R.id.btn_get_code)
    Button getCodeButton;

    @Bind(R.id.btn_login)
    Button loginButton;

    @Bind(R.id.tv_forget_password)
    TextView forgetPwdText;

    @Bind(R.id.btn_register)
    Button registerButton;

    @Bind(R.id.checkbox_button)
    CheckBox agreementCheck;

    @Bind(R.id.disclaimer)
    TextView disclaimerText;


    private String savedAccount;

    private String verifyCode;
    /**
     * Length of the verification code countdown in seconds; the timer takes it times 1000, so 60
     * gives a 60000 ms run ticking every 1000 ms.
     */
    private int countdownSeconds = 60;
    /**
     * Starts unticked, so a fresh screen always blocks login until the user ticks the agreement
     * box.
     */
    private boolean agreementChecked = false;

    private VerifyCodeTimer verifyTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        initViews();

    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, Color.WHITE);
    }

    protected void initViews() {
        // The last login name is read first so it can be put back into whichever input field
        // matches the stored login type.
        savedAccount = SettingPrefs.getLoginName();

        // 顶部标题
        setTopTitle(R.string.login, false);
        setRootBackground(R.color.white);
        setTitleColor(getResources().getColor(R.color.text_color_0));


        // 勾选“已阅读并同意”按钮
        agreementCheck.setOnCheckedChangeListener(this);
        // Called by hand because setting a listener does not fire it; this syncs agreementChecked
        // with the state the box starts in.
        onCheckedChanged(agreementCheck, agreementChecked);

        // 免责声明
        disclaimerText.setOnClickListener(this);

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        // 密码可见性切换
        pwdVisibleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    // After the transformation changes, the caret is moved to the end so the text
                    // does not seem to jump back to the start.
                    passwordEdit.postInvalidate();
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                } catch (Exception e) {
                    // 设置密码是否可见时发生错误
                }
            }
        });


        // 焦点变化时更改输入框背景
        accountEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        verifyCodeEdit.setOnFocusChangeListener(this);

        // 切换登录方式
        loginModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_login_account:
                        accountView.setVisibility(View.VISIBLE);
                        phoneView.setVisibility(View.GONE);
                        forgetPwdText.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_login_phone:
                        accountView.setVisibility(View.GONE);
                        phoneView.setVisibility(View.VISIBLE);
                        forgetPwdText.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // 根据登录类型设置选中状态
        if (SettingPrefs.getLoginType() == 2) { // 手机登录
            if (!isEmptyText(savedAccount)) {
                try {
                    phoneEdit.setText(savedAccount);
                    phoneEdit.setSelection(savedAccount.length());
                } catch (Exception ignored) {
                }
            }
            // Checking the radio after the radio group listener is set makes that listener show
            // the right panel; setting it earlier would leave both panels as the layout has them.
            phoneRadio.setChecked(true);
        } else { // 账号登录
            if (!isEmptyText(savedAccount)) {
                try {
                    accountEdit.setText(savedAccount);
                    accountEdit.setSelection(savedAccount.length());
                } catch (Exception ignored) {
                }
            }
            accountRadio.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Only the agreement box reaches this listener; the password toggle has its own anonymous
        // listener.
        switch (buttonView.getId()) {
            case R.id.checkbox_button:
                if (checked) {
                    agreementChecked = true;
                } else {
                    agreementChecked = false;
                }
                break;

        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The highlight goes on the input's parent view, so each field must sit inside its own
        // background container or a shared parent would flip for every field.
        View parentView = (View) v.getParent();

        if (parentView != null) {
            parentView.setBackgroundResource(hasFocus ? R.drawable.input_bg_pressed : R.drawable.input_bg_normal);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class is called first so its shared handling runs before the ids below are
        // checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.operation: // 直接返回
                finish();
                break;

            case R.id.btn_login:
                // Both login modes stop here until the agreement is ticked, including the
                // automatic logins set off from onActivityResult.
                if (!agreementChecked) {
                    showToastRes(R.string.account_not_agreement);
                    return;
                }

                String userAccount;
                String password;
                int loginType;

                if (accountRadio.isChecked()) { // 账号类型登录
                    userAccount = accountEdit.getText().toString().trim();
                    String pwd = passwordEdit.getText().toString().trim();

                    if (TextUtils.isEmpty(userAccount)) {
                        showToastRes(R.string.account_not_none);
                        return;
                    } else if (!AppUtil.isPhone(userAccount) && !AppUtil.isEmail(userAccount)) {
                        showToastRes(R.string.input_account_error);
                        return;
                    } else if (TextUtils.isEmpty(pwd)) {
                        showToastRes(R.string.password_is_empty);
                        return;
                    } else if (!AppUtil.isValidPassword(pwd)) {
                        showToastRes(R.string.pwd_length);
                        return;
                    }

                    // Only the account mode encodes the password; in phone mode the code goes out
                    // as typed.
                    password = PasswordEncoder.encode(pwd);
                    loginType = 1;

                } else { // 手机登录
                    userAccount = phoneEdit.getText().toString().trim();
                    password = verifyCodeEdit.getText().toString().trim();

                    if (TextUtils.isEmpty(userAccount)) {
                        showToastRes(R.string.phone_empty);
                        return;
                    } else if (!AppUtil.isPhone(userAccount)) {
                        showToastRes(R.string.input_phone_error);
                        return;
                    } else if (TextUtils.isEmpty(password)) {
                        showToastRes(R.string.verify_code_empty);
                        return;
                    }
                    loginType = 2;
                }

                // Request code 273 links the profile completion result back to the phone branch of
                // onActivityResult.
                new LoginHelper(this, true).login(loginType, userAccount, password, new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoginSuccess(int loginType) {
                        LoginActivity.this.onLoginSuccess(loginType);
                    }

                    @Override
                    public void onRegisterRequired(int loginType, String userAccount, String verifyCode) {
                        startActivityForResult(new Intent(LoginActivity.this, ImproveInfoActivity.class)
                                .putExtra("userAccount", userAccount)
                                .putExtra("verifyCode", verifyCode), 273);// 手机注册，跳到完善信息页面
                    }

                    @Override
                    public void onLoginError(int loginType) {
                    }
                });

                break;

            case R.id.btn_register: // 注册
                // Request code 546 links the registration result back to the account branch of
                // onActivityResult.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class)
                        .putExtra("fromLoginActivity", true), 546);
                break;

            case R.id.disclaimer: // 免责声明
                startActivity(X5WebViewActivity.createIntent(activity, LinkUrls.getLink("disclaimer"), R.string.disclaimer, null));
                break;

            case R.id.btn_get_code: // 获取验证码
                // Stores the typed phone in savedAccount, so the field later prefilled on return
                // from profile completion is overwritten here.
                savedAccount = phoneEdit.getText().toString().trim();

                if (TextUtils.isEmpty(savedAccount)) {
                    showToastRes(R.string.phone_empty);
                    return;
                } else if (!AppUtil.isPhone(savedAccount)) {
                    showToastRes(R.string.input_phone_error);
                    return;
                }

                OkGo.post(EcgUrl.SEND_VERIFY_CODE)
                        .tag(this)
                        .params("user_name", savedAccount)
                        .params("scene", "login")
                        .execute(new JsonCallback(this) {
                            @Override
                            public void onSuccess(Object o, Call call, Response response) {
                                BaseResult<Object> result = (BaseResult<Object>) o;
                                handleResponse(result, call, response);
                            }

                            public void handleResponse(BaseResult<Object> result, Call call, Response response) {

                                // The countdown only starts when the server accepts the request,
                                // so a failed send leaves the button enabled for another try.
                                if (isCode200()) {
                                    // Building the timer already disables the button and shows the
                                    // full count before the first tick arrives.
                                    verifyTimer = new VerifyCodeTimer(countdownSeconds * 1000, 1000);
                                    verifyTimer.start();
                                }
                            }
                        });
                break;

            case R.id.tv_visitor: // 游客登录
                MobclickAgent.onEvent(this, "visitor");
                startActivity(new Intent(this, MainActivity.class)
                        .putExtra("fromLoginActivity", true));
                // Result codes 10017 for visitor and 10006 for login tell a caller how this screen
                // was left.
                setResult(10017);
                finish();
                break;

            case R.id.tv_forget_password: // 忘记密码
                MobclickAgent.onEvent(this, "forgetPassword");
                startActivity(new Intent(this, ForgetPassWordActivity.class));
                break;
        }
    }

    // 登录成功
    private void onLoginSuccess(int loginType) {
        // 登录成功，友盟统计事件
        MobclickAgent.onEvent(this, "login");

        showToastRes(R.string.login_success);
        startActivity(new Intent(this, MainActivity.class));
        setResult(10006);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches fill in the form and then click the login button, so the usual checks and
        // the agreement rule still apply to the automatic login.
        if (requestCode == 273 && resultCode == 200111) {
            // 手机注册成功，跳到完善信息页面，完善信息成功后自动登录
            savedAccount = data.getStringExtra("userAccount");
            verifyCode = data.getStringExtra("verifyCode");

            phoneRadio.setChecked(true);
            phoneEdit.setText(savedAccount);
            verifyCodeEdit.setText(verifyCode);

            loginButton.performClick();
        } else if (requestCode == 546 && resultCode == 200111) {
            // 账号注册成功，跳到登录页面，自动登录
            savedAccount = data.getStringExtra("userAccount");
            // verifyCode is reused here to hold the account password handed back by registration.
            verifyCode = data.getStringExtra("password");

            accountRadio.setChecked(true);
            accountEdit.setText(savedAccount);
            passwordEdit.setText(verifyCode);

            loginButton.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so its ticks do not touch the button after the views are unbound
        // below.
        if (verifyTimer != null) {
            verifyTimer.cancel();
            verifyTimer = null;
        }
        ButterKnife.unbind(this);
    }

    /**
     * Inner class so it can update getCodeButton; it reads countdownSeconds for the first label,
     * so that label matches the total length.
     */
    class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            getCodeButton.setText(String.format(getString(R.string.verify_code_countdown), String.valueOf(countdownSeconds)));
            getCodeButton.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left by integer division, so 59999 ms shows as 59.
            getCodeButton.setText(String.format(getString(R.string.verify_code_countdown), String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.again_get_verification_code);
            getCodeButton.setEnabled(true);
        }
    }


}
