/*
 * Looks up ChooseDeviceFragment's settings row, title text and seven device rows by id in the
 * inflated view and stores them in the fragment's fields; unbind sets the same nine fields back to
 * null. Each lookup is required, so a layout lacking any of these ids fails when bind runs. Only
 * the settings row and the title are cast to concrete widget types, while the device rows stay
 * plain Views.
 */
package com.calnenex.snapecg.user.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class ChooseDeviceFragment$$ViewBinder<T extends ChooseDeviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_setting, "field 'llSetting'");
    // The quoted names appear only in failure messages, so an error for this id mentions
    // llSetting, not settingLayout.
    target.settingLayout = finder.<LinearLayout>castView(view, R.id.ll_setting, "field 'llSetting'");
    view = finder.findRequiredView(source, R.id.top_title_blue, "field 'topTitleBlue'");
    target.titleText = finder.<TextView>castView(view, R.id.top_title_blue, "field 'topTitleBlue'");
    view = finder.findRequiredView(source, R.id.ll_device_h19_af, "field 'llDeviceZero'");
    target.deviceH19AfLayout = view;
    view = finder.findRequiredView(source, R.id.ll_device_h19, "field 'llDeviceOne'");
    target.deviceH19Layout = view;
    view = finder.findRequiredView(source, R.id.ll_device_b10, "field 'llDeviceTwo'");
    target.deviceB10Layout = view;
    view = finder.findRequiredView(source, R.id.ll_device_u08, "field 'llDeviceThree'");
    target.deviceU08Layout = view;
    view = finder.findRequiredView(source, R.id.ll_device_h09, "field 'llDeviceFour'");
    target.deviceH09Layout = view;
    view = finder.findRequiredView(source, R.id.ll_device_h08, "field 'llDeviceFive'");
    target.deviceH08Layout = view;
    view = finder.findRequiredView(source, R.id.ll_device_get, "field 'llDeviceSix'");
    target.deviceGetLayout = view;
  }

  @Override public void unbind(T target) {
    target.settingLayout = null;
    target.titleText = null;
    target.deviceH19AfLayout = null;
    target.deviceH19Layout = null;
    target.deviceB10Layout = null;
    target.deviceU08Layout = null;
    target.deviceH09Layout = null;
    target.deviceH08Layout = null;
    target.deviceGetLayout = null;
  }
}
