/*
 * ButterKnife binder for OtherPatientEditListActivity: bind looks up lv_patient_list and stores it
 * in patientListView, and unbind sets that field back to null.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class OtherPatientEditListActivity$$ViewBinder<T extends OtherPatientEditListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        bindViews(finder, target, source);
    }

    @Override
    public void unbind(T target) {
        unbindViews(target);
    }

    public void bindViews(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the layout has no
        // lv_patient_list; castView then gives the found view the field's ListView type.
        view = finder.findRequiredView(source, R.id.lv_patient_list, "field 'mPatientLV'");
        target.patientListView = finder.castView(view, R.id.lv_patient_list, "field 'mPatientLV'");
    }

    public void unbindViews(T target) {
        target.patientListView = null;
    }
}
