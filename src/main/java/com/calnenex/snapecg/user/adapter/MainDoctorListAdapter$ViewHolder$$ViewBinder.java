/*
 * Fills and clears the four views of a MainDoctorListAdapter.ViewHolder. bind finds each required
 * id under source, failing with the field description if it is missing, then casts it to the field
 * type. unbind nulls the same four fields.
 */
package com.calnenex.snapecg.user.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class MainDoctorListAdapter$ViewHolder$$ViewBinder<T extends MainDoctorListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        // One local is reused for each lookup. It holds the found view only until the cast assigns
        // it to its field.
        View view;
        view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
        target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.tv_doctor_office, "field 'tvDoctorOffice'");
        target.tvDoctorOffice = finder.castView(view, R.id.tv_doctor_office, "field 'tvDoctorOffice'");
        view = finder.findRequiredView(source, R.id.tv_doctor_hospital, "field 'tvDoctorHospital'");
        target.tvDoctorHospital = finder.castView(view, R.id.tv_doctor_hospital, "field 'tvDoctorHospital'");
    }

    @Override public void unbind(T target) {
        target.ivAvatar = null;
        target.tvName = null;
        target.tvDoctorOffice = null;
        target.tvDoctorHospital = null;
    }
}
