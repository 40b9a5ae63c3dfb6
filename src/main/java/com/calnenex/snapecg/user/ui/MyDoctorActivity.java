/*
 * Hosts a new DoctorFragment in the root layout, replacing any fragment already there, and records
 * the doctor-list analytics event when the screen is created.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.fragment.DoctorFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的医生
 */
public class MyDoctorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctor);
		MobclickAgent.onEvent(context, "doctorList");

		getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, new DoctorFragment()).commit();
	}


}
