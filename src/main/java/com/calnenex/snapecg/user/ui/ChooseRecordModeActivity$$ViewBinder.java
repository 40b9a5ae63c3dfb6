/*
 * Ties the radio group and the five mode buttons of a ChooseRecordModeActivity to their layout
 * ids. bind looks up each id with findRequiredView, which fails with an error if the view is
 * absent, and casts it to the field's type. unbind clears all six fields to null. onCreate runs
 * bind before initSelection touches the buttons.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import com.calnenex.snapecg.user.R;

public class ChooseRecordModeActivity$$ViewBinder<T extends ChooseRecordModeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group_setting_time, "field 'mGroupSettingTime'");
    target.settingTimeGroup = finder.castView(view, R.id.group_setting_time, "field 'mGroupSettingTime'");
    view = finder.findRequiredView(source, R.id.rb_mode_manual, "field 'rbModeManual'");
    target.manualRadio = finder.castView(view, R.id.rb_mode_manual, "field 'rbModeManual'");
    view = finder.findRequiredView(source, R.id.rb_mode_30, "field 'rbMode30'");
    target.mode30Radio = finder.castView(view, R.id.rb_mode_30, "field 'rbMode30'");
    view = finder.findRequiredView(source, R.id.rb_mode_60, "field 'rbMode60'");
    target.mode60Radio = finder.castView(view, R.id.rb_mode_60, "field 'rbMode60'");
    view = finder.findRequiredView(source, R.id.rb_mode_180, "field 'rbMode180'");
    target.mode180Radio = finder.castView(view, R.id.rb_mode_180, "field 'rbMode180'");
    view = finder.findRequiredView(source, R.id.rb_mode_300, "field 'rbMode300'");
    target.mode300Radio = finder.castView(view, R.id.rb_mode_300, "field 'rbMode300'");
  }

  @Override public void unbind(T target) {
    target.settingTimeGroup = null;
    target.manualRadio = null;
    target.mode30Radio = null;
    target.mode60Radio = null;
    target.mode180Radio = null;
    target.mode300Radio = null;
  }
}
