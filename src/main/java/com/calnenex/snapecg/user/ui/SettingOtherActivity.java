/*
 * Holds three options: a baseline filter applied through the ECG SDK, a hardware filter switched
 * on the device through DeviceControl, and a channel spacing of 1 or more kept in SettingPrefs. On
 * creation the baseline state comes from the SDK and the hardware state from the OPEN_05HZ_FILTER
 * preference. Outside debug mode the real switch is then read from the device, and that reading
 * overwrites both the preference and the toggle. Toggle changes arrive in onCheckedChanged, and
 * the hardware branch runs a write and read-back through AsyncUtils whose result updates the
 * preference and shows a toast.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallatec.public_library.basic.utils.AsyncUtils;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.calnenex.common.BaseRecorder;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.AppConstants;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.util.DeviceControl;

/**
 * 功能描述：系统设置其他的页面
 */

public class SettingOtherActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener {
    ToggleButton filterToggle,hardwareFilterToggle;
    /**
     * Current filter states; onCheckedChanged updates them, and both branches read them to warn
     * when both filters are on.
     */
    boolean baselineFilterOn = false;
    boolean hardwareFilterOn = false;
    TextView intervalValue,titleText;
    SeekBar intervalSeekBar;
    EcgDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_other);
        setTopTitle(R.string.setting_other,true);
        initViews();
    }

    protected void initViews(){
        // One loading dialog is built here and is shown and dismissed by both the detection task
        // and the switching task.
        loadingDialog = EcgDialog.buildProgress(this,R.string.is_get_data);

        filterToggle = (ToggleButton) (findViewById(R.id.tb_filter));
        hardwareFilterToggle = (ToggleButton)findViewById(R.id.setting_filter_hardware);
        intervalValue = (TextView)findViewById(R.id.tv_interval_value);
        intervalSeekBar = (SeekBar)findViewById(R.id.seekbar_interval);
        baselineFilterOn = EcgSdkHelper.getEcgSdk().isBaselineFilter();
        hardwareFilterOn = SettingPrefs.getBooleanWithDefault("OPEN_05HZ_FILTER", false);

        filterToggle.setChecked(baselineFilterOn);
        hardwareFilterToggle.setChecked(hardwareFilterOn);

        // The stored spacing defaults to 2, and the seek bar is zero-based, so a stored value v is
        // shown at progress v-1; for example, 2 sits at progress 1.
        int interval = SettingPrefs.getIntWithDefault("AdjacentChannelHeight", 2);
        intervalValue.setText(""+interval);
        intervalSeekBar.setProgress(interval-1);

        // Listeners are attached only after the initial state is set, so the setChecked and
        // setProgress calls above neither trigger device writes nor rewrite prefs.
        filterToggle.setOnCheckedChangeListener(this);
        hardwareFilterToggle.setOnCheckedChangeListener(this);
        intervalSeekBar.setOnSeekBarChangeListener(this);


        // In debug mode the device is not queried, and the hardware toggle keeps the stored
        // preference.
        if(!AppConstants.isDebugMode)
            detectHardwareFilter();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.tb_filter :
                baselineFilterOn = isChecked;
                // Turning on one filter while the other is on only shows a warning; the change
                // still goes ahead.
                if (baselineFilterOn && hardwareFilterOn) {
                    showToastRes(R.string.setting_filter_info1);
                }
                // baselineFilterOn is already updated at this point; when there is no recorder or
                // it is not ready, only a failure toast is shown, and neither the SDK nor the
                // baselinrFilter preference changes.
                BaseRecorder baseRecorder = EcgSdkHelper.getEcgSdk().getDeviceManager().getDevice();
                if (baseRecorder == null || !baseRecorder.isReady()) {
                    showToastRes(R.string.fail_edit_warn);
                } else {
                    EcgSdkHelper.getEcgSdk().setBaselineFilter(baselineFilterOn);
                    SettingPrefs.putBooleanCommit("baselinrFilter", baselineFilterOn);
                }
                break;
            case  R.id.setting_filter_hardware:
                // In debug mode the toggle may change position, but hardwareFilterOn and the
                // device stay as they were.
                if(AppConstants.isDebugMode)
                    return;
                hardwareFilterOn = isChecked;
                if (baselineFilterOn && hardwareFilterOn) {
                    showToastRes(R.string.setting_filter_info1);
                }
                applyHardwareFilter(hardwareFilterOn);
            break;
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R. id.rl_baseline_filter:
                // Tapping a row flips its toggle, which then runs the matching onCheckedChanged
                // branch.
                filterToggle.setChecked(!baselineFilterOn);
                break;
            case R.id.setting_filter_hardware_layout:
                hardwareFilterToggle.setChecked(!hardwareFilterOn);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void detectHardwareFilter(){
        new AsyncUtils<Integer>() {
            @Override
            public Integer doAsync() throws Exception {
                // The value returned here reaches applyFilterState through onSuccess; onFailed
                // only dismisses the dialog, so the stored preference stays in place.
                return readFilterState();
            }

            @Override
            public void onSuccess(Integer result) {
                applyFilterState(result);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onFailed(String message) {
                loadingDialog.dismiss();
            }

            public Integer readFilterState(){
                return DeviceControl.readSwitch();
            }
            public void applyFilterState(Integer switchState){
                loadingDialog.dismiss();
                // A reading of 1 turns the state on; 0 and any other reading turn it off, and the
                // result is then committed to OPEN_05HZ_FILTER.
                if(switchState == 1)//开
                    hardwareFilterOn = true;
                else if(switchState == 0)//关
                    hardwareFilterOn = false;
                else
                    hardwareFilterOn = false;

                SettingPrefs.putBooleanCommit("OPEN_05HZ_FILTER",hardwareFilterOn);

                // The listener is removed while the toggle is set, so showing the device state
                // does not call applyHardwareFilter and write the same state back to the device.
                hardwareFilterToggle.setOnCheckedChangeListener(null);
                hardwareFilterToggle.setChecked(hardwareFilterOn);
                hardwareFilterToggle.setOnCheckedChangeListener(SettingOtherActivity.this);
            }
        };
    }

    private void applyHardwareFilter(final boolean open) {
        new AsyncUtils<Integer>() {
            @Override
            public Integer doAsync() throws Exception {
                return switchFilter();
            }

            @Override
            public void onSuccess(Integer result) {
                onFilterSwitched(result);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onFailed(String message) {
                loadingDialog.dismiss();
            }

            /**
             * 切换滤波器状态
             */
            public Integer switchFilter(){
                // Returns the state read back after a successful apply, or -1 when applySwitch
                // reports failure.
                boolean result = DeviceControl.applySwitch(open);
                if(result)
                    return DeviceControl.readSwitch();
                else
                    return -1;
            }

            public void onFilterSwitched(Integer filterState){
                loadingDialog.dismiss();
                updateFilterResult(filterState);
            }
        };
    }

    /**
     * Maps the read-back state to a toast and the preference: 1 stores true, 0 stores false, -1
     * shows the failure toast and leaves the preference alone, and any other value does nothing.
     */
    private void updateFilterResult(int filterState){
        switch (filterState){
            case 1:
                showToastRes(R.string.open);
                SettingPrefs.putBooleanCommit("OPEN_05HZ_FILTER",true);
                break;
            case 0:
                showToastRes(R.string.close);
                SettingPrefs.putBooleanCommit("OPEN_05HZ_FILTER",false);
                break;
            case -1:
                showToastRes(R.string.update_fail);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stores progress plus one on every change, whether or not it came from the user, so
        // progress 0 saves a spacing of 1.
        intervalValue.setText(""+(progress+1));
        SettingPrefs.putIntCommit("AdjacentChannelHeight",progress+1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
