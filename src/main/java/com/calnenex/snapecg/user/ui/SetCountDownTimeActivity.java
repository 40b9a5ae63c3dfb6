/*
 * Lets the user pick a count-down of 0, 5 or 10 seconds and saves it at once under
 * SettingPrefs.countDownKey. onCreate binds the views, then setupViews checks the button that
 * matches the saved value. Each change in the radio group is committed immediately, so leaving the
 * screen needs no save step.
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

public class SetCountDownTimeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Static, so the last chosen value is shared by all instances and outlives the activity. It
     * starts at 5. An unrecognised checked id leaves it unchanged, and that value is committed
     * again.
     */
    private static int countDownSeconds = 5;

    @Bind(R.id.Rb_zero_second)
    RadioButton zeroSecondButton;

    @Bind(R.id.Rb_five_second)
    RadioButton fiveSecondButton;

    @Bind(R.id.Rb_ten_second)
    RadioButton tenSecondButton;

    @Bind(R.id.group_setting_time)
    RadioGroup groupSettingTime;

    @Bind(R.id.back)
    LinearLayout backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_count_down_time);
        ButterKnife.bind(this);
        setupViews();
    }

    protected void setupViews() {
        setTopTitle(R.string.count_down_time, true);
        backButton.setOnClickListener(this);

        // The listener is set before a button is checked, so the initial check fires
        // onCheckedChanged and commits the stored value again.
        groupSettingTime.setOnCheckedChangeListener(this);
        // A saved 0 or 5 selects its own button, and any other value, e.g. 7 or 10, selects ten
        // seconds. The default of 5 applies when nothing is stored.
        if (SettingPrefs.getIntWithDefault(SettingPrefs.countDownKey, 5) == 0) {
            zeroSecondButton.setChecked(true);
        } else if (SettingPrefs.getIntWithDefault(SettingPrefs.countDownKey, 5) == 5) {
            fiveSecondButton.setChecked(true);
        } else {
            tenSecondButton.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.Rb_ten_second) {
            countDownSeconds = 10;
        } else if (checkedId == R.id.Rb_five_second) {
            countDownSeconds = 5;
        } else if (checkedId == R.id.Rb_zero_second) {
            countDownSeconds = 0;
        }
        SettingPrefs.putIntCommit(SettingPrefs.countDownKey, countDownSeconds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
