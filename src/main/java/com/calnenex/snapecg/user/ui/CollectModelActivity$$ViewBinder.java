/*
 * Binds CollectModelActivity's four view fields to views found by id in the given source, and
 * clears them again on unbind. Each findRequiredView is paired with castView to the field's type.
 * The quoted string names the field in the error ButterKnife raises when a view is missing or has
 * the wrong type.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class CollectModelActivity$$ViewBinder<T extends CollectModelActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.Rb_recovery_mode, "field 'mRecoveryMode'");
    target.recoveryModeButton = finder.castView(view, R.id.Rb_recovery_mode, "field 'mRecoveryMode'");
    view = finder.findRequiredView(source, R.id.Rb_normal_mode, "field 'mNormalMode'");
    target.normalModeButton = finder.castView(view, R.id.Rb_normal_mode, "field 'mNormalMode'");
    view = finder.findRequiredView(source, R.id.group_setting_time, "field 'mGroupSettingTime'");
    target.settingTimeGroup = finder.castView(view, R.id.group_setting_time, "field 'mGroupSettingTime'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.backLayout = finder.castView(view, R.id.back, "field 'back'");
  }

  @Override
  public void unbind(T target) {
    target.recoveryModeButton = null;
    target.normalModeButton = null;
    target.settingTimeGroup = null;
    target.backLayout = null;
  }
}
