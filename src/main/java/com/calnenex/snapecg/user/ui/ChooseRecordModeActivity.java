/*
 * Lets the user pick a recording mode and saves it as an int in SettingPrefs: 30, 60, 180 or 300
 * for the timed buttons and 0 for manual. initSelection checks and highlights the button that
 * matches the stored value. The first change after that saves the new value, returns result code
 * 20046 and closes the screen.
 */
package com.calnenex.snapecg.user.ui;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;

/**
 * Description:录制模式选择界面
 */
public class ChooseRecordModeActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {

    @Bind(R.id.group_setting_time)
    RadioGroup settingTimeGroup;
    @Bind(R.id.rb_mode_manual)
    RadioButton manualRadio;
    @Bind(R.id.rb_mode_30)
    RadioButton mode30Radio;
    @Bind(R.id.rb_mode_60)
    RadioButton mode60Radio;
    @Bind(R.id.rb_mode_180)
    RadioButton mode180Radio;
    @Bind(R.id.rb_mode_300)
    RadioButton mode300Radio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_record_mode);
        ButterKnife.bind(this);

        // A tap outside the window does not close it.
        setFinishOnTouchOutside(false);
        initSelection();
    }

    protected void initSelection() {
        int acquisitionMethods = SettingPrefs.getAcquisitionMethods();
        // Any value other than the four timed ones, such as 0 or 45, selects manual.
        if (acquisitionMethods == 30) {
            mode30Radio.setChecked(true);
        } else if (acquisitionMethods == 60) {
            mode60Radio.setChecked(true);
        } else if (acquisitionMethods == 180) {
            mode180Radio.setChecked(true);
        } else if (acquisitionMethods == 300) {
            mode300Radio.setChecked(true);
        } else {
            manualRadio.setChecked(true);
        }
        updateModeColors(acquisitionMethods);
        // The listener is attached after the initial setChecked, so restoring the stored mode
        // neither saves it nor closes the screen.
        settingTimeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Manual keeps 0, which initSelection later maps back to the manual button.
        int acquisitionMethods = 0;
        if (checkedId == R.id.rb_mode_30) {
            acquisitionMethods = 30;
        } else if (checkedId == R.id.rb_mode_60) {
            acquisitionMethods = 60;
        } else if (checkedId == R.id.rb_mode_180) {
            acquisitionMethods = 180;
        } else if (checkedId == R.id.rb_mode_300) {
            acquisitionMethods = 300;
        }
        SettingPrefs.setAcquisitionMethods(acquisitionMethods);
        updateModeColors(acquisitionMethods);

        setResult(20046);
        finish();
    }

    /**
     * Resets all five texts to black, then colours the one matching mode with button_color;
     * unknown values colour manual, as in initSelection.
     */
    private void updateModeColors(int mode) {
        manualRadio.setTextColor(getResources().getColor(R.color.black));
        mode30Radio.setTextColor(getResources().getColor(R.color.black));
        mode60Radio.setTextColor(getResources().getColor(R.color.black));
        mode180Radio.setTextColor(getResources().getColor(R.color.black));
        mode300Radio.setTextColor(getResources().getColor(R.color.black));

        if (mode == 30) {
            mode30Radio.setTextColor(getResources().getColor(R.color.button_color));
        } else if (mode == 60) {
            mode60Radio.setTextColor(getResources().getColor(R.color.button_color));
        } else if (mode == 180) {
            mode180Radio.setTextColor(getResources().getColor(R.color.button_color));
        } else if (mode == 300) {
            mode300Radio.setTextColor(getResources().getColor(R.color.button_color));
        } else {
            manualRadio.setTextColor(getResources().getColor(R.color.button_color));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
