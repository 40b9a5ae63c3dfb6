/*
 * Collects name, gender and age to finish a registration that started on an earlier screen, then
 * posts it to the register endpoint. The account and verification code arrive as intent extras.
 * Gender follows the radio group, and focus changes restyle each input's parent. Clicking OK
 * checks the name, then the age, stopping at the first failure with a toast. It then sends the
 * form with the stored latitude and longitude. When the response reports code 200, the screen
 * returns result code 200111 to its caller and finishes.
 */
package com.calnenex.snapecg.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.StatisticalUtil;

import okhttp3.Call;
import okhttp3.Response;

public class ImproveInfoActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {

    @Bind(R.id.edit_name) EditText nameEdit;
    @Bind(R.id.rg_gender) RadioGroup genderGroup;
    @Bind(R.id.edit_age) EditText ageEdit;
    @Bind(R.id.btn_ok) Button okButton;

    String userAccount;
    String verifyCode;
    /**
     * Sent as "1" for male and "2" for female. It starts at "1", so an untouched radio group
     * registers as male.
     */
    String gender = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden and the window pans instead of resizing when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_improve_info);
        ButterKnife.bind(this);
        initViews();

        // These extras are read after initViews and are only used when OK is clicked, so the order
        // does not matter here.
        userAccount = getIntent().getStringExtra("userAccount");
        verifyCode = getIntent().getStringExtra("verifyCode");

    }

    @Override
    protected void applyStatusBarColor() {
        com.jaeger.library.StatusBarUtil.setColor(this, Color.WHITE);
    }

    protected void initViews() {
        setTopTitle(R.string.improve_info,false);

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_gender_female:
                        gender = "2";
                        break;
                    case R.id.rb_gender_male:
                        gender = "1";
                        break;

                }
            }
        });
        showKeyboard(nameEdit);
        nameEdit.setOnFocusChangeListener(this);
        ageEdit.setOnFocusChangeListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_ok) {
            String name = nameEdit.getText().toString();
            String age = ageEdit.getText().toString();
            // Name checks run in order: empty, then the AppUtil.isChinese check, then the AppUtil
            // length check. The first failure shows its message and stops.
            if (TextUtils.isEmpty(name)) {
                showToastRes(R.string.name_not_none);
                return;
            } else if (!AppUtil.isChinese(name)) {
                showToastRes(R.string.name_illegal);
                return;
            } else if (!AppUtil.isValidNameLength(name)) {
                showToastRes(R.string.name_length);
                return;
            }

            if (TextUtils.isEmpty(age)) {
                showToastRes(R.string.age_is_empty);
                return;
            }
            // AppUtil.parseIntOrZero is applied to the age text before the range check. For
            // example, 0 or 101 fails, and so does any text that yields zero.
            if (AppUtil.parseIntOrZero(age) < 1 || AppUtil.parseIntOrZero(age) > 100) {
                showToastRes(R.string.age_range);
                return;
            }
            // An age of 1 to 4 only shows a warning. The method does not return, so registration
            // still goes ahead.
            if(AppUtil.parseIntOrZero(age) < 5){
                showToastRes(R.string.age_less_five);
            }

            // The request is tagged with this activity, so OkGo can find it by that tag. The
            // register parameters pass an empty string in the fourth position.
            OkGo.post(EcgUrl.USER_REGISTER).tag(this)
                    .params(RequestParamsHelper.registerByCodeLinkedHashMap(
                            userAccount, name, "", verifyCode, gender, age,
                            String.valueOf(StatisticalUtil.latitude),
                            String.valueOf(StatisticalUtil.longitude)))
                    .execute(new JsonCallback<BaseResult>(this) {
                        @Override
                        public void onSuccess(BaseResult result,Call call,Response response) {
                            handleRegisterResult(result,call,response);
                        }

                        public void handleRegisterResult(BaseResult baseResult,Call call, Response response){
                            // Only a code-200 response closes the screen. Other results leave the
                            // user on the form.
                            if(isCode200()){
                                // Returns the launching intent as the result data with code 200111
                                // for the caller to check.
                                setResult(200111,getIntent());
                                finish();
                            }
                        }

                    });
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        View parent = (View) view.getParent();
        if (parent != null) {
            parent.setBackgroundResource(hasFocus ? R.drawable.input_bg_pressed
                    : R.drawable.pl_input_bg_normal);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound form views after the base teardown.
        ButterKnife.unbind(this);
    }

}
