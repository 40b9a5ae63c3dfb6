/*
 * Edits one profile value (name, ID card, age, email, mobile or family number) in a screen with a
 * single text field. The integer extra "ID" picks the title, hint and checks, and the string extra
 * "flag" supplies the starting text. onCreate binds the views, decides whether the confirm row is
 * offered, prefills the field and attaches a leading-zero watcher. onClick checks the trimmed text
 * for the current type; when the text differs from the starting value, it returns it under
 * "flagInfo" with result code 20001. Nothing is stored here; the value only goes back to the
 * caller.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.utils.StringUtils;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.IdCardUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoModifyActivity extends BaseActivity {

    @Bind(R.id.back)
    LinearLayout backLayout;
    @Bind(R.id.et_address)
    EditText addressInput;
    @Bind(R.id.top_title_right)
    TextView topTitleRight;
    @Bind(R.id.operation)
    LinearLayout operationLayout;
    @Bind(R.id.tv_phone)
    TextView phoneText;
    @Bind(R.id.tv_email)
    TextView emailText;
    @Bind(R.id.tv_familynumber)
    TextView familyNumberText;
    /**
     * The logged-in user's record, read from preferences once in onCreate. Its user_name decides
     * which notice row is shown, and its user_phone stops the user from entering their own number
     * as the family number.
     */
    private UserInfo userInfo;

    /**
     * Type code from the "ID" extra, 0 when the extra is absent: 2 email, 3 age, 4 ID card, 5
     * name, 6 mobile, 8 family number. Any other value gets no title, no hint and no checks.
     */
    private int inputType;
    private String inputValue;
    /**
     * Starting text from the "flag" extra. It prefills the field, and it is compared on confirm so
     * that no result is set when nothing changed.
     */
    private String originalValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_modify);
        ButterKnife.bind(this);

        userInfo = SettingPrefs.getUserInfo();

        inputType = getIntent().getIntExtra("ID", 0);
        originalValue = getIntent().getStringExtra("flag");
        // If the value being edited is the login account itself (a mobile for type 6, or an email
        // for any type), only the matching notice text is shown and the confirm row gets no click
        // listener here. Otherwise the confirm row is shown and wired to onClick.
        if (inputType == 6 && AppUtil.isMobile(originalValue) && originalValue.equals(userInfo.user_name)) {
            phoneText.setVisibility(View.VISIBLE);
        }else if(AppUtil.isEmail(originalValue) &&originalValue.equals(userInfo.user_name)){
            emailText.setVisibility(View.VISIBLE);
        }else {
            operationLayout.setVisibility(View.VISIBLE);
            operationLayout.setOnClickListener(this);
        }

        // The field is prefilled before the leading-zero watcher is attached, so a starting value
        // such as "0123" appears unchanged.
        addressInput.setText(originalValue);
        setupTitleBar();
        setHintByType();
        removeLeadingZero(addressInput);//禁止输入0开头
    }

    /**
     * Only sets the title and the hint, plus the notice text for the family-number type. An
     * unknown type leaves the title and hint unset.
     */
    protected void setHintByType() {
        switch (inputType) {
            case 5://姓名
                setTopTitle(R.string.name, true);
                addressInput.setHint(R.string.input_new_name);
                break;
            case 4://uid
                setTopTitle(R.string.id_card, true);
                addressInput.setHint(R.string.input_new_uid);
                break;
            case 3://年龄
                setTopTitle(R.string.age, true);
                addressInput.setHint(R.string.input_new_age);
                break;
            case 2://邮箱
                setTopTitle(R.string.email, true);
                addressInput.setHint(R.string.input_new_email);
                break;
            case 6://手机
                setTopTitle(R.string.phone, true);
                addressInput.setHint(R.string.login_phone);
                break;
            case 8://家长
                setTopTitle(R.string.family_num, true);
                addressInput.setHint(R.string.input_phone);
                familyNumberText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Opens the soft keyboard on the input, turns the right title text into a white confirm label,
     * and routes back-row clicks to onClick.
     */
    private void setupTitleBar() {
        showKeyboard(addressInput);
        topTitleRight.setText(R.string.confirm);
        topTitleRight.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
        backLayout.setOnClickListener(this);
    }

    /**
     * Back finishes without a result. Confirm trims the field and runs the checks for inputType.
     * Each failed check shows a toast and returns, which leaves the screen open for another try.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.operation:
                inputValue = addressInput.getText().toString().trim();
                switch (inputType) {
                    case 5://姓名
                        if (TextUtils.isEmpty(inputValue)) {
                            showToastRes(R.string.username_is_empty);
                            return;
                        }
                        // A name must pass the length check first and then the Chinese-character
                        // check.
                        if (!AppUtil.isValidNameLength(inputValue)) {
                            showToastRes(R.string.username_length_wrong);
                            return;
                        }
                        if(!AppUtil.isChinese(inputValue)){
                            showToastRes(R.string.username_length_wrong);
                            return;
                        }
                        break;
                    case 4://uid
                        if (TextUtils.isEmpty(inputValue)) {
                            showToastRes(R.string.uid_is_empty);
                            return;
                        }
                        // Status 0 accepts the number. Statuses 1 to 8 each show their own
                        // message, and any other status rejects the number with no message.
                        int idCardStatus = IdCardUtils.validateIdCard(inputValue);
                        switch (idCardStatus) {
                            case 0:
                                break;
                            case 1:
                                showToastRes(R.string.id_card_1);
                                return;
                            case 2:
                                showToastRes(R.string.id_card_2);
                                return;
                            case 3:
                                showToastRes(R.string.id_card_3);
                                return;
                            case 4:
                                showToastRes(R.string.id_card_4);
                                return;
                            case 5:
                                showToastRes(R.string.id_card_5);
                                return;
                            case 6:
                                showToastRes(R.string.id_card_6);
                                return;
                            case 7:
                                showToastRes(R.string.id_card_7);
                                return;
                            case 8:
                                showToastRes(R.string.id_card_8);
                                return;
                            default:
                                return;
                        }
                        break;
                    case 3://年龄
                        if (TextUtils.isEmpty(inputValue)) {
                            showToastRes(R.string.age_is_empty);
                            return;
                        }
                        // The three-character cap keeps parseInt far from overflow. The digit-only
                        // pattern runs before parsing, so a sign or a letter is reported as not a
                        // number instead of throwing. Example: "150" passes both checks and fails
                        // the 1-100 range; "3" passes the range, shows the under-five notice and
                        // is still returned.
                        if (inputValue.length() > 3) {
                            showToastRes(R.string.age_length);
                            return;
                        }
                        Pattern pattern = Pattern.compile("[0-9]*");
                        Matcher isNum = pattern.matcher(inputValue);
                        if (!isNum.matches()) {
                            showToastRes(R.string.age_is_number);
                            return;
                        }
                        if (Integer.parseInt(inputValue) < 1 || Integer.parseInt(inputValue) > 100) {
                            showToastRes(R.string.age_range);
                            return;
                        }
                        if (Integer.parseInt(inputValue) < 5) {
                            showToastRes(R.string.age_less_five);
                        }
                        break;
                    case 2://邮箱
                        if (TextUtils.isEmpty(inputValue)) {
                            showToastRes(R.string.email_is_empty);
                            return;
                        }
                        if (inputValue.contains("@")) {
                            String[] emailArr = inputValue.split("@");
                            if (emailArr.length == 0 || emailArr[0].length() < 6||emailArr[0].length()>20) {
                                showToast("邮箱长度6-20位，请输入正确的邮箱");
                                return;
                            }
                        } else {
                            showToast("邮箱长度6-20位，请输入正确的邮箱");
                            return;
                        }
                        if (!StringUtils.isEmail(inputValue)) {
                            Log.e("---", inputValue);
                            showToast("邮箱长度6-20位，请输入正确的邮箱");
                            return;
                        }
                        break;
                    case 6://手机
                        if (isEmptyText(inputValue)) {
                            showToastRes(R.string.phone_not_none);
                            return;
                        }
                        if (!AppUtil.isMobile(inputValue)) {
                            showToastRes(R.string.phone_wrong);
                            return;
                        }
                        break;
                    case 8://家长账号
                        if (TextUtils.isEmpty(inputValue)) {
                            showToastRes(R.string.account_not_none);
                            return;
                        }
                        if (!AppUtil.isMobile(inputValue)) {
                            showToastRes(R.string.phone_iswrong);
                            return;
                        }
                        // A family number must be a mobile number that differs from the user's own
                        // user_phone.
                        if (inputValue.equals(userInfo.user_phone)) {
                            showToastRes(R.string.family_number_not_account);
                            return;
                        }
                        break;
                }
                // A result is set only when the value changed. An unchanged confirm finishes with
                // the activity's default result, so the caller receives no "flagInfo".
                if (!inputValue.equals(originalValue)) {
                    Intent intent = new Intent();
                    intent.putExtra("flagInfo", inputValue);
                    setResult(20001, intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * After each edit, if the text has more than one character and starts with '0', that character
     * is deleted. The deletion fires afterTextChanged again, so "007" becomes "07" and then "7",
     * while a lone "0" stays. The watcher is attached for every input type, including names and
     * emails.
     */
    public static void removeLeadingZero(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString();

                if (s1.length() > 1) {

                    String first = String.valueOf(s1.charAt(0));
                    if (first.equals("0")) {
                        s.delete(0, 1);
                    }
                }
            }
        });
    }

    /**
     * Unbinding after super nulls the bound view fields once the activity is finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
