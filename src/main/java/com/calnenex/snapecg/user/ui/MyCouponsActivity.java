/*
 * Shows the coupons screen: it sets its layout and a titled header through the base class, and
 * loads no data.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;

import com.calnenex.snapecg.user.R;

/**
 * 我的优惠券
 */
public class MyCouponsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupons);
		initViews();
	}

	protected void initViews() {
		setTopTitle(R.string.my_coupons, true);
	}
}
