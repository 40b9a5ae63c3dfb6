/*
 * Connects DoctorInfosActivity's view fields to the views in its layout, and sends clicks on three
 * buttons to onViewClicked. bind and unbind only delegate to bindViews and unbindViews. Those two
 * methods must cover the same eleven fields, so that no bound view is still referenced after
 * unbind. Each field is looked up by resource id, cast to the field's type and assigned in a fixed
 * order. The quoted descriptions appear only in the error raised when a view is missing or has the
 * wrong type.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calnenex.snapecg.user.R;

public class DoctorInfosActivity$$ViewBinder<T extends DoctorInfosActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        bindViews(finder, target, source);
    }

    @Override
    public void unbind(T target) {
        unbindViews(target);
    }

    /**
     * Every lookup is required. If the layout lacks one of these ids, findRequiredView fails and
     * binding stops, so the layout and this list must change together.
     */
    public void bindViews(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_doctor_head, "field 'iv_doctor_head'");
        target.headImage = finder.castView(view, R.id.iv_doctor_head, "field 'iv_doctor_head'");
        view = finder.findRequiredView(source, R.id.tv_doctor_name, "field 'tv_doctor_name'");
        target.doctorName = finder.castView(view, R.id.tv_doctor_name, "field 'tv_doctor_name'");
        view = finder.findRequiredView(source, R.id.tv_doctor_hospital, "field 'tv_doctor_hospital'");
        target.doctorHospital = finder.castView(view, R.id.tv_doctor_hospital, "field 'tv_doctor_hospital'");
        view = finder.findRequiredView(source, R.id.tv_doctor_department, "field 'tv_doctor_department'");
        target.doctorDepartment = finder.castView(view, R.id.tv_doctor_department, "field 'tv_doctor_department'");
        view = finder.findRequiredView(source, R.id.tv_doctor_level, "field 'tv_doctor_level'");
        target.doctorLevel = finder.castView(view, R.id.tv_doctor_level, "field 'tv_doctor_level'");
        view = finder.findRequiredView(source, R.id.tv_no_service, "field 'tv_no_service'");
        target.noServiceText = finder.castView(view, R.id.tv_no_service, "field 'tv_no_service'");
        // The add, unbind and follow-up views each get both a field and a click handler. The local
        // view is reused for the listener after the cast, so each listener goes on the view that
        // was just assigned.
        view = finder.findRequiredView(source, R.id.tv_doctor_add, "field 'tv_doctor_add' and method " +
                                                                                      "'onViewClicked'");
        target.addDoctorButton = finder.castView(view, R.id.tv_doctor_add, "field 'tv_doctor_add'");
        // DebouncingOnClickListener collapses rapid repeat taps, which helps keep a double tap
        // from calling onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_doctor_unbind, "field 'tv_doctor_unbind' and method " +
                                                                                        "'onViewClicked'");
        target.unbindDoctorButton = finder.castView(view, R.id.tv_doctor_unbind, "field 'tv_doctor_unbind'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_follow_up_records, "field 'tv_follow_up_records' and " +
                                                                                           "method 'onViewClicked'");
        target.followUpRecordsButton = finder.castView(view, R.id.tv_follow_up_records, "field " +
                                                                                               "'tv_follow_up_records'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The field is named serviceListView but is bound to the generic listview id. The
        // description text is what a lookup error would show.
        view = finder.findRequiredView(source, R.id.listview, "field 'serviceListview'");
        target.serviceListView = finder.castView(view, R.id.listview, "field 'serviceListview'");
        view = finder.findRequiredView(source, R.id.ll_buttom_1, "field 'll_buttom_1'");
        target.bottomLayout = finder.castView(view, R.id.ll_buttom_1, "field 'll_buttom_1'");
    }

    /**
     * Clears the references set in bindViews, so the activity no longer holds its views after
     * ButterKnife.unbind. The click listeners themselves are not removed here.
     */
    public void unbindViews(T target) {
        target.headImage = null;
        target.doctorName = null;
        target.doctorHospital = null;
        target.doctorDepartment = null;
        target.doctorLevel = null;
        target.noServiceText = null;
        target.addDoctorButton = null;
        target.unbindDoctorButton = null;
        target.followUpRecordsButton = null;
        target.serviceListView = null;
        target.bottomLayout = null;
    }
}
