/*
 * Connects the send-report screen's three lists and its ask-doctor row to the activity's fields
 * after the layout is set, and routes clicks on that row to onAskDoctorClicked. unbind later sets
 * the same four fields to null so the activity stops holding the views.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calnenex.snapecg.user.R;

public class SendReportListActivity$$ViewBinder<T extends SendReportListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.platList = finder.castView(finder.findRequiredView(source, R.id.plat_list, "field 'platList'"), R.id.plat_list, "field 'platList'");
        target.doctorList = finder.castView(finder.findRequiredView(source, R.id.doctor_list, "field 'doctorList'"), R.id.doctor_list, "field 'doctorList'");
        target.thirdList = finder.castView(finder.findRequiredView(source, R.id.third_list, "field 'thirdList'"), R.id.third_list, "field 'thirdList'");
        // The row's view is kept in a local variable so the same instance receives both the field
        // assignment and the click listener.
        View view = finder.findRequiredView(source, R.id.rl_ask_doctor, "field 'askDoctors' and method 'onViewClicked'");
        target.askDoctorLayout = finder.castView(view, R.id.rl_ask_doctor, "field 'askDoctors'");
        // ButterKnife's debouncing listener ignores further taps until it re-enables itself on the
        // main thread, so a quick double tap opens the page only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.onAskDoctorClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target.platList = null;
        target.doctorList = null;
        target.thirdList = null;
        target.askDoctorLayout = null;
    }
}
