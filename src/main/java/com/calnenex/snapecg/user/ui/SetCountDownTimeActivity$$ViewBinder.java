/*
 * Binds the count-down screen's three radio buttons, their group and the back row to the
 * activity's fields. Every view is looked up as required, so a layout missing any of these ids
 * fails at bind time. unbind sets the same five fields back to null.
 */
package com.calnenex.snapecg.user.ui;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class SetCountDownTimeActivity$$ViewBinder<T extends SetCountDownTimeActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each line looks the id up in source and casts the view to the field's type, e.g. a
        // RadioButton for the zero-second option.
        target.zeroSecondButton = finder.castView(finder.findRequiredView(source, R.id.Rb_zero_second, "field 'mZeroSecond'"), R.id.Rb_zero_second, "field 'mZeroSecond'");
        target.fiveSecondButton = finder.castView(finder.findRequiredView(source, R.id.Rb_five_second, "field 'mFiveSecond'"), R.id.Rb_five_second, "field 'mFiveSecond'");
        target.tenSecondButton = finder.castView(finder.findRequiredView(source, R.id.Rb_ten_second, "field 'mTenSecond'"), R.id.Rb_ten_second, "field 'mTenSecond'");
        target.groupSettingTime = finder.castView(finder.findRequiredView(source, R.id.group_setting_time, "field 'mGroupSettingTime'"), R.id.group_setting_time, "field 'mGroupSettingTime'");
        target.backButton = finder.castView(finder.findRequiredView(source, R.id.back, "field 'back'"), R.id.back, "field 'back'");
    }

    @Override public void unbind(T target) {
        target.zeroSecondButton = null;
        target.fiveSecondButton = null;
        target.tenSecondButton = null;
        target.groupSettingTime = null;
        target.backButton = null;
    }
}
