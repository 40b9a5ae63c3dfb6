/*
 * Binds BleDeviceListActivity's device list and refresh icon by id for ButterKnife, throwing if
 * either view is missing. unbind nulls both fields again.
 */
package com.calnenex.snapecg.user.ui;

import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class BleDeviceListActivity$$ViewBinder<T extends BleDeviceListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.listView = (ListView) finder.castView(finder.findRequiredView(source, R.id.lv_devices, "field 'newDevicesListView'"), R.id.lv_devices, "field 'newDevicesListView'");
        target.refreshIcon = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_refresh, "field 'ivRefresh'"), R.id.iv_refresh, "field 'ivRefresh'");
    }

    @Override
    public void unbind(T target) {
        target.listView = null;
        target.refreshIcon = null;
    }
}
