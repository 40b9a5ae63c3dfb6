/*
 * Collects the name, sex and age that complete a registration, checks them, and posts them
 * together with the account, password and verification code received from the previous screen. Sex
 * is picked in CityActivity, opened with request code 20024 either when the sex field gains focus
 * or when it is tapped. onActivityResult turns the returned code into display text. validateInput
 * must run before submitRegister, because it fills name, sex, age and sexCode, which the request
 * reads. After a successful post, RegisterSuccessActivity opens with request code 20013, and its
 * 200111 result is passed on to this screen's caller before this screen finishes.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.PasswordEncoder;
import com.calnenex.snapecg.user.util.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

public class RegisterInfoActivity extends BaseActivity {

    /**
     * Passed as the kind extra whenever CityActivity is opened for the sex choice.
     */
    public static final int KIND_SEX = 0x02;
    private static final String SEX_NONE = "0";
    /**
     * onActivityResult compares the picker's flagInfo with these codes. validateInput maps the
     * displayed male or female text back to one of them for the request.
     */
    private static final String SEX_MALE = "1";
    private static final String SEX_FEMALE = "2";
    @Bind(R.id.layout_01)
    LinearLayout layoutName;
    @Bind(R.id.edit_name)
    EditText etName;
    @Bind(R.id.layout_02)
    LinearLayout layoutSex;
    @Bind(R.id.edit_sex)
    EditText etSex;
    @Bind(R.id.layout_03)
    LinearLayout layoutAge;
    @Bind(R.id.edit_age)
    EditText etAge;
    @Bind(R.id.register_btn)
    Button registerBtn;
    /**
     * Account, verification code and password come from the start intent in onCreate and are
     * forwarded to the register request. The password goes through PasswordEncoder.encode first.
     */
    private String userAccount;
    private String verifyCode;
    private String password = "";
    /**
     * Filled by validateInput from the three fields and read by submitRegister.
     */
    private String name;
    private String sex;
    private String age;
    private boolean fromLoginActivity;
    private String sexCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerinfo);
        ButterKnife.bind(this);

        userAccount = getIntent().getStringExtra("userAccount");
        verifyCode = getIntent().getStringExtra("verifyCode");
        password = getIntent().getStringExtra("password");
        // RegisterSuccessActivity reads this same extra from the intent that is forwarded to it
        // after registration.
        fromLoginActivity = getIntent().getBooleanExtra("fromLoginActivity", false);
        initViews();
        addDigitWatcher(etAge);
    }

    /**
     * Adds a watcher to an age field. After each edit it drops a leading zero from text longer
     * than one character, and it shows a toast when the text holds anything other than digits. A
     * lone 0 is kept.
     */
    public void addDigitWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Deleting from s runs afterTextChanged again on the shorter text, so repeated
                // leading zeros go one per pass: 007 becomes 07, then 7.
                if (str.length() > 1 && String.valueOf(str.charAt(0)).equals("0")) {
                    s.delete(0, 1);
                }
                if (!TextUtils.isEmpty(str) && !TextUtils.isDigitsOnly(str)) {
                    showToastRes(R.string.age_is_number);
                }
            }
        });
    }

    protected void initViews() {
        setTitleWithBack(R.string.register);
        etSex.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        // The name row starts with the pressed background. The focus listeners then move it to
        // whichever row gains focus.
        layoutName.setBackgroundResource(R.drawable.login_input_bg_down);
        setFocusListeners();
    }

    /**
     * 设置焦点监听
     */
    private void setFocusListeners() {
        // Each listener acts only when its own field gains focus. It gives that row the down
        // background and the other two the normal one. Losing focus changes nothing, because the
        // listener of the next focused field repaints all three rows.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etName.hasFocus()) {
                    layoutName.setBackgroundResource(R.drawable.login_input_bg_down);
                    layoutSex.setBackgroundResource(R.drawable.login_input_bg);
                    layoutAge.setBackgroundResource(R.drawable.login_input_bg);
                }
            }
        });

        etSex.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etSex.hasFocus()) {
                    layoutName.setBackgroundResource(R.drawable.login_input_bg);
                    layoutSex.setBackgroundResource(R.drawable.login_input_bg_down);
                    layoutAge.setBackgroundResource(R.drawable.login_input_bg);
                    // Gaining focus opens the same picker that a click opens in onClick, both with
                    // request code 20024.
                    startActivityForResult(new Intent(RegisterInfoActivity.this, CityActivity.class).putExtra("kind", KIND_SEX),
                            20024);
                }
            }
        });

        etAge.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etAge.hasFocus()) {
                    layoutName.setBackgroundResource(R.drawable.login_input_bg);
                    layoutSex.setBackgroundResource(R.drawable.login_input_bg);
                    layoutAge.setBackgroundResource(R.drawable.login_input_bg_down);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.edit_sex:
                startActivityForResult(new Intent(RegisterInfoActivity.this, CityActivity.class).putExtra("kind", KIND_SEX), 20024);
                break;
            case R.id.register_btn:
                // Registration is sent only when every check passes; validateInput shows its own
                // toast for the first failure.
                if (validateInput()) {
                    submitRegister();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 对输入入的信息校验
     *
     * @return 返回验证通过
     */
    private boolean validateInput() {
        // The checks run in this order and stop at the first failure with its toast: name present,
        // isChinese, isValidNameLength, sex chosen, age present, digits only, age from 1 to 100,
        // then age at least 5.
        name = etName.getText().toString();
        sex = etSex.getText().toString();
        age = etAge.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToastRes(R.string.name_not_none);
            return false;
        } else if (!AppUtil.isChinese(name)) {
            showToastRes(R.string.name_illegal);
            return false;
        } else if (!AppUtil.isValidNameLength(name)) {
            showToastRes(R.string.name_length);
            return false;
        } else if (TextUtils.isEmpty(sex)) {
            showToastRes(R.string.register_sex);
            return false;
        } else if (TextUtils.isEmpty(age)) {
            showToastRes(R.string.age_is_empty);
            return false;
        } else if (!Pattern.compile("[0-9]*").matcher(age).matches()) {
            showToastRes(R.string.age_is_number);
            return false;
        } else if (Integer.parseInt(age) < 1 || Integer.parseInt(age) > 100) {
            showToastRes(R.string.age_range);
            return false;
        } else if (EcgUtil.parseInt(age) < 5) {
            showToastRes(R.string.age_less_five);
            return false;
        }

        // Converts the picked display text back to its code for the request. The text is compared
        // with the same string resources that onActivityResult wrote into the field.
        if (sex.equals(getString(R.string.male))) {
            sexCode = SEX_MALE;
        }
        if (sex.equals(getString(R.string.female))) {
            sexCode = SEX_FEMALE;
        }
        return true;
    }

    /**
     * 注册提交
     */
    private void submitRegister() {
        // Posts the register parameters tagged with this activity. The last two values are
        // StatisticalUtil's latitude and longitude, turned into strings.
        OkGo.post(EcgUrl.USER_REGISTER)
                .tag(this)
                .params(RequestParamsHelper.registerByCodeLinkedHashMap(userAccount, name, PasswordEncoder.encode(password), verifyCode, sexCode, age, String.valueOf(StatisticalUtil.latitude), String.valueOf(StatisticalUtil.longitude)))
                .execute(new JsonCallback(this) {
                    @Override
                    public void onSuccess(Object o, Call call, Response response) {
                        BaseResult resultInfo = (BaseResult) o;
                        onRegisterResult(resultInfo, call, response);

                    }

                    public void onRegisterResult(BaseResult resultInfo, Call call, Response response) {

                        // Only when isCode200() returns true does this method record the analytics
                        // event, show the toast and move on. No other outcome is handled here.
                        if (isCode200()) {
                            // 友盟事件
                            MobclickAgent.onEvent(RegisterInfoActivity.this, "registNewUserSuccess");
                            showToastRes(R.string.register_success);
                            // Reusing getIntent() with a new target class forwards the account,
                            // code, password and fromLoginActivity extras to
                            // RegisterSuccessActivity.
                            Intent intent = getIntent();
                            intent.setClass(RegisterInfoActivity.this.activity, RegisterSuccessActivity.class);
                            startActivityForResult(intent, 20013);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match: 20024 with 20024 for the sex
        // picker, and 20013 with 200111 when RegisterSuccessActivity closes.
        if (requestCode == 20024 && resultCode == 20024) {
            String flagInfo = data.getStringExtra("flagInfo");
            // flagInfo 1 shows the male text and 2 the female text. Any other value leaves the
            // field as it was.
            if (flagInfo.equals(SEX_MALE)) {
                etSex.setText(R.string.male);
            } else if (flagInfo.equals(SEX_FEMALE)) {
                etSex.setText(R.string.female);
            }
        } else if (requestCode == 20013 && resultCode == 200111) {
            // Passes 200111 and the returned intent on to whoever started this screen, then closes
            // this screen.
            setResult(200111, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
