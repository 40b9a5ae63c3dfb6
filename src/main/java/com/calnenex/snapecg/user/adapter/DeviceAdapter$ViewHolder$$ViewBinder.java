/*
 * ButterKnife binder for DeviceAdapter.ViewHolder. bind looks up the paired, name and address
 * views as required views in source and casts them into the holder's fields. The quoted
 * description names the field when a view is missing, and unbind clears the same three fields.
 */
package com.calnenex.snapecg.user.adapter;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class DeviceAdapter$ViewHolder$$ViewBinder<T extends DeviceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.paired = finder.castView(finder.findRequiredView(source, R.id.paired, "field 'paired'"), R.id.paired, "field 'paired'");
        target.name = finder.castView(finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
        target.address = finder.castView(finder.findRequiredView(source, R.id.address, "field 'address'"), R.id.address, "field 'address'");
    }

    @Override
    public void unbind(T target) {
        target.paired = null;
        target.name = null;
        target.address = null;
    }
}
