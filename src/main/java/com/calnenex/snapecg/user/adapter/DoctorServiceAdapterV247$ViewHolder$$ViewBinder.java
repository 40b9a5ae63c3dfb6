/*
 * ButterKnife binder for DoctorServiceAdapterV247.ViewHolder. bind finds each of the five views by
 * id in source as a required view and casts it into the matching holder field. unbind sets those
 * five fields back to null. The quoted third argument of each call describes the field in the
 * error raised when a view is missing or has the wrong type.
 */
package com.calnenex.snapecg.user.adapter;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class DoctorServiceAdapterV247$ViewHolder$$ViewBinder<T extends DoctorServiceAdapterV247.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.tvSign = finder.castView(finder.findRequiredView(source, R.id.tv_sign, "field 'tvSign'"), R.id.tv_sign, "field 'tvSign'");
        target.tvPrice = finder.castView(finder.findRequiredView(source, R.id.tv_price, "field 'tvPrice'"), R.id.tv_price, "field 'tvPrice'");
        target.ivIcon = finder.castView(finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'"), R.id.iv_icon, "field 'ivIcon'");
        target.tvServiceTypeName = finder.castView(finder.findRequiredView(source, R.id.tv_service_type_name, "field 'tvServiceTypeName'"), R.id.tv_service_type_name, "field 'tvServiceTypeName'");
        target.tvServiceTypeDesc = finder.castView(finder.findRequiredView(source, R.id.tv_service_type_desc, "field 'tvServiceTypeDesc'"), R.id.tv_service_type_desc, "field 'tvServiceTypeDesc'");
    }

    @Override
    public void unbind(T target) {
        target.tvSign = null;
        target.tvPrice = null;
        target.ivIcon = null;
        target.tvServiceTypeName = null;
        target.tvServiceTypeDesc = null;
    }
}
