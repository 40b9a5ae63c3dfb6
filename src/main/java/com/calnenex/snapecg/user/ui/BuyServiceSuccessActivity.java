/*
 * Shows a fixed purchase-success screen, started by BuyServiceActivity after payment: onCreate
 * inflates the layout and initViews only sets the title bar.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;

import com.calnenex.snapecg.user.R;

/**
 * Description:服务套餐购买成功界面
 */
public class BuyServiceSuccessActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_service_success);
        initViews();
    }

    protected void initViews() {
        setTopTitle(R.string.buy_success, true);
    }
}
