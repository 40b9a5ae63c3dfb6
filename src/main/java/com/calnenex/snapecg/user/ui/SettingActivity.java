/*
 * Builds the settings screen: each row reads its current value from SettingPrefs when shown, and
 * each changed setting is written back either here or by the screen the row opens. Rows opened
 * with startActivityForResult are refreshed in onActivityResult by request code: 20046 for
 * collection mode, 20038 for the BLE name and 20029 for screen size. The count-down row is opened
 * with startActivity and refreshed in onResume instead. The two toggles are set from stored values
 * before their listeners are attached, and each later change is committed at once; the notify
 * toggle also switches push delivery.
 */
package com.calnenex.snapecg.user.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.igexin.sdk.PushManager;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能描述：设置界面
 *         设置界面用于提供用户可以对APP进行一些功能上的设置。
 */
public class SettingActivity extends BaseActivity {

    private ToggleButton toggleButton;
    private ToggleButton notifyToggle;
    private TextView detector;
    /**
     * Shows the stored screen size with the inch unit, or stays empty while the stored size is
     * 0.0.
     */
    private TextView screenSize;
    private RelativeLayout heartRateAlarm;//心率异常提醒
    private RelativeLayout countDownLayout;
    private TextView countDownText;
    private TextView collectModel;
    private RelativeLayout collectModelLayout;
    private RelativeLayout editBleLayout;
    private View editBleDivider;
    private TextView editBleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Records the systemSetting event with the Umeng analytics agent each time this screen is
        // created.
        MobclickAgent.onEvent(context, "systemSetting");

        collectModelLayout = (RelativeLayout) findViewById(R.id.rl_collect_model);
        collectModelLayout.setOnClickListener(this);
        collectModel = (TextView) findViewById(R.id.collect_model);
        // The label follows SettingPrefs.isCheckMode here and again when the collection mode
        // screen returns with request 20046.
        if(SettingPrefs.isCheckMode())
            collectModel.setText(R.string.recovery_mode);
        else
            collectModel.setText(R.string.normal_mode);

        countDownLayout = (RelativeLayout) findViewById(R.id.rl_count_down_time);
        countDownLayout.setOnClickListener(this);
        countDownText = (TextView) findViewById(R.id.count_down_time);
        // Filled here for the first display; onResume fills it again, which also covers the return
        // from SetCountDownTimeActivity, since that screen is started without a result.
        refreshCountDownText();

        editBleLayout=(RelativeLayout)findViewById(R.id.rl_edit_ble);
        editBleLayout.setOnClickListener(this);
        editBleDivider =  findViewById(R.id.view_edit_ble);
        editBleText=(TextView)findViewById(R.id.tv_edit_ble);

        String sn = SettingPrefs.getDeviceInfoSn();
        // The BLE name row is shown only when EcgSdkHelper reports data ready, a serial number is
        // stored, and that number starts with B10 or H09 in any letter case, because toUpperCase
        // runs first; otherwise its visibility is left as the layout defines it.
        if(EcgSdkHelper.isDataReady()&&!TextUtils.isEmpty(sn)){
            if(sn.toUpperCase().startsWith("B10")||sn.toUpperCase().startsWith("H09")){
                editBleText.setText(SettingPrefs.getDeviceBleName());
                editBleLayout.setVisibility(View.VISIBLE);
                editBleDivider.setVisibility(View.VISIBLE);
            }
        }

        detector = (TextView) findViewById(R.id.setting_detector);
        // Shows the stored serial number as is, without the prefix test used above.
        detector.setText(SettingPrefs.getDeviceInfoSn());

        findViewById(R.id.setting_net).setOnClickListener(this);
        screenSize = (TextView) findViewById(R.id.setting_screen);
        // A stored 0.0, which is also what this read returns when the key is absent, leaves the
        // label empty; the else branch runs only for a stored nonzero size, so 5.2 is shown as 5.2
        // followed by the inch unit string.
        if(0.0f == SettingPrefs.getFloatWithDefault("KEY_SCREEN_SIZE",0.0f))
            screenSize.setText("");
        else
            screenSize.setText(SettingPrefs.getFloatWithDefault("KEY_SCREEN_SIZE", 4.5f)
                + getString(R.string.inch_unit));

        heartRateAlarm = (RelativeLayout) findViewById(R.id.setting_heart_rate_alarm);
        heartRateAlarm.setOnClickListener(this);
        findViewById(R.id.setting_other).setOnClickListener(this);
        // database is not declared in this class, so it is an inherited field; it receives the
        // EcgDataManager instance here.
        database = EcgDataManager.getInstance();
        setTopTitle(EcgApplication.getAppContext().getString(R.string.seting_setting), true);

        initScreenToggle();
        initNotifyToggle();
    }

    private void initScreenToggle() {
        toggleButton = (ToggleButton) findViewById(R.id.tog_btn_screen);

        // setChecked runs before the listener is attached, so restoring the stored state does not
        // write it back to SettingPrefs.
        toggleButton.setChecked(SettingPrefs.isScreenToggleOn());
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingPrefs.setScreenToggle(isChecked);
            }
        });
    }



    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first for every click; the cases below add this screen's
        // handling.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_collect_model:
                // While a device is connected, collection mode cannot be changed: a toast is shown
                // and the method returns before the screen is opened.
                if(EcgSdkHelper.isConnected()){
                    this.showToastRes(R.string.dataRunning);
                    return;
                }
                Intent cmi = new Intent(this, CollectModelActivity.class);
                startActivityForResult(cmi, 20046);
                break;
            case R.id.rl_count_down_time:
                Intent cdi = new Intent(this, SetCountDownTimeActivity.class);
                startActivity(cdi);
                break;
            case R.id.rl_edit_ble:
                Intent ebi=new Intent(this,EditBLENameActivity.class);
                startActivityForResult(ebi,20038);
                break;
            case R.id.setting_net:
                Intent intent = new Intent(this, SettingScreenSizeActivity.class);
                startActivityForResult(intent, 20029);
                break;
            // The heart rate alarm and other-settings screens are opened without a result, so
            // nothing on this screen is refreshed when they close.
            case R.id.setting_heart_rate_alarm:
                Intent intentHeartRateC = new Intent(this, HeartRateAlarmActivity.class);
                startActivity(intentHeartRateC);
                break;
            case R.id.setting_other:
                Intent intentOther = new Intent(this, SettingOtherActivity.class);
                startActivity(intentOther);
                break;
            default:
                break;
        }
    }

    private void initNotifyToggle() {
        notifyToggle = (ToggleButton) this.findViewById(R.id.tog_btn_notify);
        // The notify preference defaults to true, so with no stored value the toggle starts
        // checked.
        if(SettingPrefs.getBooleanWithDefault("TOG_BTN_NOTIFY_MSG", true)){
            notifyToggle.setChecked(true);
        }else{
            notifyToggle.setChecked(false);
        }

        notifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Commits the choice first, then turns push delivery on or off through PushManager
                // using this activity's context.
                SettingPrefs.putBooleanCommit("TOG_BTN_NOTIFY_MSG", isChecked);
                if (isChecked) {
                    PushManager.getInstance().turnOnPush(context);
                } else {
                    PushManager.getInstance().turnOffPush(context);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not examined, so each known request code re-reads its preference
        // whether the child screen saved or was cancelled; any other code is ignored.
        switch (requestCode){
            case 20029:
                if(0.0f == SettingPrefs.getFloatWithDefault("KEY_SCREEN_SIZE",0.0f))
                    screenSize.setText("");
                else
                    screenSize.setText(SettingPrefs.getFloatWithDefault("KEY_SCREEN_SIZE", 4.5f)
                            + getString(R.string.inch_unit));
                break;
            case 20038:
                editBleText.setText(SettingPrefs.getDeviceBleName());
                break;
            case 20046:
                if(SettingPrefs.isCheckMode())
                    collectModel.setText(R.string.recovery_mode);
                else
                    collectModel.setText(R.string.normal_mode);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCountDownText();
    }

    /**
     * The lint suppression covers the format call below, which fills count_down_time_string with
     * an int.
     */
    @SuppressLint("StringFormatMatches")
    private void refreshCountDownText() {
        // Uses the stored count-down value, or 5 when none is stored; a stored 10, for example,
        // fills the format's placeholder with 10.
        countDownText.setText(String.format(
                getString(R.string.count_down_time_string),
                SettingPrefs.getIntWithDefault(SettingPrefs.countDownKey, 5)));
    }
}
