/*
 * Settings screen that switches the collection mode between recovery and normal, stored as the
 * SettingPrefs check mode. Views are bound through ButterKnife in onCreate and released in
 * onDestroy. setupViews checks the button that matches the saved mode before it registers the
 * group listener, so that initial check writes nothing back.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;

public class CollectModelActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	@Bind(R.id.Rb_recovery_mode)
	RadioButton recoveryModeButton;
	@Bind(R.id.Rb_normal_mode)
	RadioButton normalModeButton;
	@Bind(R.id.group_setting_time)
	RadioGroup settingTimeGroup;
	@Bind(R.id.back)
	LinearLayout backLayout;

	private int savedMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_model);
		ButterKnife.bind(this);
		setupViews();
	}

	protected void setupViews() {
		setTopTitle(R.string.collect_model, true);
		backLayout.setOnClickListener(this);
		if (SettingPrefs.isCheckMode()) {
			recoveryModeButton.setChecked(true);
		} else {
			normalModeButton.setChecked(true);
		}
		settingTimeGroup.setOnCheckedChangeListener(this);
		savedMode = SettingPrefs.getAcquisitionMethods();
	}

	/**
	 * Any checked id other than Rb_recovery_mode, including the normal button, stores false.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.Rb_recovery_mode) {
			SettingPrefs.setCheckMode(true);
		} else {
			SettingPrefs.setCheckMode(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
	}

}
