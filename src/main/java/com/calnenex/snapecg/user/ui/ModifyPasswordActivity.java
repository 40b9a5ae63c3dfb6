/*
 * Lets the signed-in user either change an existing password or set one for the first time,
 * depending on the stored user info. onCreate binds the views and reads the user info and id from
 * SettingPrefs before setupViews picks the mode, so that order must stay. Tapping the modify
 * button validates the fields in a fixed order, encodes the passwords and posts them. On a 200
 * reply the new token and the set-password flag are saved back and the screen closes. Focus
 * changes restyle each field's container and show the tip only while the new-password field has
 * focus.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.PasswordEncoder;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改密码
 * 首次设置密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnFocusChangeListener {

	@Bind(R.id.back)
	LinearLayout backLayout;

	@Bind(R.id.tv_set_pwd_hint)
	TextView setPasswordHintText;
	@Bind(R.id.view_old_password)
	View oldPasswordView;
	@Bind(R.id.edit_old_password)
	EditText oldPasswordEdit;
	@Bind(R.id.edit_new_password)
	EditText newPasswordEdit;
	@Bind(R.id.edit_confirm_password)
	EditText confirmPasswordEdit;
	@Bind(R.id.btn_modify)
	Button modifyButton;
	@Bind(R.id.tv_tip)
	TextView tipText;

	public UserInfo userInfo;// 用户信息
	private String userId;
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	private String encryptedOldPassword;
	private String encryptedNewPassword;

	/**
	 * True when the account already has a password. It chooses the title, which rows are shown,
	 * which fields must be filled and whether an old password is sent.
	 */
	private boolean passwordSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		ButterKnife.bind(this);
		MobclickAgent.onEvent(this, "modifyPassword");

		userInfo = SettingPrefs.getUserInfo();
		userId = SettingPrefs.getUserId();

		setupViews();

	}

	protected void setupViews() {
		// Only the exact string "1" counts as set; any other value, including null, selects the
		// first-time mode.
		passwordSet = "1".equals(userInfo.is_set_password);
		setTopTitle(passwordSet ? R.string.modify_psw : R.string.set_password, true);

		backLayout.setOnClickListener(this);
		modifyButton.setOnClickListener(this);

		// In modify mode the keyboard opens on the old-password field. In first-time mode the
		// old-password row is hidden and input starts at the new password.
		if (passwordSet) {
			showKeyboard(oldPasswordEdit);

			setPasswordHintText.setVisibility(View.GONE);
			oldPasswordView.setVisibility(View.VISIBLE);
		} else {
			showKeyboard(newPasswordEdit);

			setPasswordHintText.setVisibility(View.VISIBLE);
			oldPasswordView.setVisibility(View.GONE);
		}

		oldPasswordEdit.setOnFocusChangeListener(this);
		newPasswordEdit.setOnFocusChangeListener(this);
		confirmPasswordEdit.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
			case R.id.btn_modify:
				oldPassword = oldPasswordEdit.getText().toString();
				newPassword = newPasswordEdit.getText().toString();
				confirmPassword = confirmPasswordEdit.getText().toString();

				// The old password is required only in modify mode; in first-time mode its field
				// is hidden and its content is ignored.
				if (passwordSet) {
					if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
						showToastRes(R.string.password_is_empty);
						return;
					}
				} else {
					if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
						showToastRes(R.string.password_is_empty);
						return;
					}
				}

				// Each check returns right after its toast, so the user sees only the first
				// failing rule, and the network is tested only once all input has passed.
				if (this.isInvalidPassword(newPassword)) {
					showToastRes(R.string.new_password_limit);
					return;
				}
				if (!AppUtil.isValidPassword(newPassword)) {
					showToastRes(R.string.new_password_num);
					return;
				}
				if (!newPassword.equals(confirmPassword)) {
					showToastRes(R.string.new_password_different_confirm_password);
					return;
				}
				if (!EcgUtil.isNetworkConnected(this)) {
					showToastRes(R.string.network_unavailable);
					return;
				}

				// With no existing password, the old value is sent as an empty string instead of
				// an encoded one.
				encryptedOldPassword = passwordSet ? PasswordEncoder.encode(oldPassword) : "";
				encryptedNewPassword = PasswordEncoder.encode(newPassword);

				// Tagging the request with the activity groups it under that tag, so it can be
				// cancelled by the tag.
				PostRequest request = OkGo.post(EcgUrl.MODIFY_PASSWORD).tag(this);
				request.params(RequestParamsHelper.UpdatePasswordLinkedHashMap(userId, encryptedOldPassword, encryptedNewPassword));
				request.execute(new JsonCallback(this) {
					@Override
					public void onSuccess(Object o, Call call, Response response) {
						BaseResult result = (BaseResult) o;
						handleResult(result, call, response);
					}

					public void handleResult(BaseResult result, Call call, Response response) {
						if (isCode200()) {
							if (passwordSet) {
								showToastRes(R.string.modify_password_success);
							} else {
								showToastRes(R.string.set_pwd_success);
							}

							// The reply's data object carries a new token that replaces the stored
							// one. Setting the flag to "1" makes the next visit open in modify
							// mode.
							String dataStr = EcgUtil.optJsonString(getResponseStr(), "data");
							userInfo.user_token = EcgUtil.optJsonString(dataStr, "token");
							userInfo.is_set_password = "1";
							SettingPrefs.saveUserInfo(userInfo);

							finish();
						}
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The highlight is drawn on the field's parent, which switches to the pressed drawable
		// while the field has focus and back to the normal drawable when it loses focus.
		View parent = (View) view.getParent();
		if (parent != null) {
			parent.setBackgroundResource(hasFocus ? R.drawable.input_bg_pressed : R.drawable.input_bg_normal);
		}
		if (view.getId() == R.id.edit_new_password) {
			tipText.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
	}

}
