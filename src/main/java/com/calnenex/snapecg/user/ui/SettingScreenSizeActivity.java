/*
 * Lets the user pick a screen size on a ScreenSlipView set up with 2.0f and 7.0f. Each reported
 * size is shown in a label, rounded to one decimal. On confirm the size is committed to
 * KEY_SCREEN_SIZE, EcgUtil.initScreenSize runs again and the screen finishes.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.ui.view.ScreenSlipView;
import com.calnenex.snapecg.user.util.EcgUtil;

/**
 * 功能描述：选择屏幕尺寸
 *
 */
public class SettingScreenSizeActivity extends BaseActivity implements ScreenSlipView.OnSizeChangeListener {

    private TextView sizeText;
    /**
     * Holds the last size from onSizeChanged; if no size has been reported when confirm is
     * pressed, the field's initial 0.0f is saved, and SettingActivity then shows an empty label.
     */
    private float screenSize;
    private ScreenSlipView slipView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_creen_size);
        setTopTitle(R.string.setting_net, true);
        View operation = findViewById(R.id.operation);
        operation.setOnClickListener(this);
        operation.setVisibility(View.VISIBLE);
        TextView confirmText = (TextView) findViewById(R.id.top_title_right);
        confirmText.setText(R.string.confirm);

        initViews();

    }

    protected void initViews() {
        sizeText = (TextView) findViewById(R.id.tv_how_size);
        slipView = (ScreenSlipView) findViewById(R.id.ssv_myview);
        slipView.setup(2.0f, 7.0f, this);
        slipView.setPointion(SettingPrefs.getFloatWithDefault("KEY_SCREEN_SIZE", 4.5f));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.operation:
                SettingPrefs.putFloatCommit("KEY_SCREEN_SIZE", screenSize);
                EcgUtil.initScreenSize(this);
                showToast(screenSize + "英寸");
                finish();
                break;
        }
    }

    /**
     * Worked example of the rounding: a width of 4.46 gives 44.6 + 0.5 = 45.1, which is cut to 45
     * and then becomes 4.5.
     */
    @Override
    public void onSizeChanged(float width) {
        // round to one decimal place
        screenSize = (int) (10 * width + 0.5) / 10.0f;
        sizeText.setText("" + screenSize + EcgApplication.getAppContext().getString(R.string.inch_unit));
    }
}
