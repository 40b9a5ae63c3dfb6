/*
 * Lets a logged-in user enter a family phone number and hands it back to the calling screen. The
 * field is pre-filled from the stored user info. Confirming checks login, then emptiness, then
 * phone format, then whether the number differs from the stored one. Only a number that passes
 * every check is returned, with result code 20022.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.util.AppUtil;

public class FamilyNumberActivity extends BaseActivity {

	@Bind(R.id.back)
	LinearLayout backButton;
	@Bind(R.id.top_title_right)
	TextView rightTitle;
	@Bind(R.id.operation)
	LinearLayout operationButton;
	@Bind(R.id.rl_root)
	RelativeLayout rootLayout;

    @Bind(R.id.et_address)
    EditText addressEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_family_number);
		ButterKnife.bind(this);

		initView();
	}

	/**
	 * The stored family phone prefills the field. An empty value is written as "" so no leftover
	 * text remains.
	 */
	protected void initView() {
		showKeyboard(addressEdit);
		setTopTitle(R.string.family_num, true);
		operationButton.setVisibility(View.VISIBLE);
		UserInfo userInfo = SettingPrefs.getUserInfo();
		if (isEmptyText(userInfo.user_family_phone)) {
			addressEdit.setText("");
		} else {
			addressEdit.setText(userInfo.user_family_phone);
		}

		rightTitle.setText(R.string.ok);
		rightTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
		// The operation view and the back view both send clicks to this activity's onClick.
		operationButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		operationButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.operation:
            // Without a login, nothing is validated and the screen stays open.
            if(!SettingPrefs.isLoggedIn()){
                showToastRes(R.string.login_first);
                return;
            }
            if(addressEdit.getText().toString().equals("")){//输入的号码为空
                showToastRes(R.string.account_not_none);
            }else if(!AppUtil.isMobile(addressEdit.getText().toString())){//输入的号码不为手机号码
                showToastRes(R.string.phone_iswrong);
            }else if(addressEdit.getText().toString().equals(SettingPrefs.getUserInfo().user_family_phone)){//输入的号码和当前号码一样
                showToastRes(R.string.family_number_not_account);
            }else{
                Intent intent = new Intent();
                intent.putExtra("familyNumber", addressEdit.getText().toString());
                // The caller reads the number from the familyNumber extra under result code 20022.
                setResult(20022, intent);
                finish();
            }
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
	}
}
