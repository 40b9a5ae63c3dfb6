/*
 * Connects the four view fields of the patient list screen to views in its layout, and clears them
 * again. bind finds each view by id with findRequiredView, which fails with an error naming the
 * quoted field when the id is absent. Where the field's type is narrower than View, it casts the
 * found view to that type. unbind sets every field back to null so the screen no longer holds its
 * views.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ui.widget.CircularImage;

public class OtherPatientListActivity$$ViewBinder<T extends OtherPatientListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    bindViews(finder, target, source);
  }

  @Override
  public void unbind(T target) {
    unbindViews(target);
  }

  public void bindViews(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_collect_for_myself, "field 'mCollectForMyselfView'");
    // Assigned without castView because the field is declared as a plain View.
    target.collectForMyselfView = view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mAvatarView'");
    target.avatarView = finder.castView(view, R.id.iv_avatar, "field 'mAvatarView'");
    view = finder.findRequiredView(source, R.id.lv_patient_list, "field 'listView'");
    target.patientListView = finder.castView(view, R.id.lv_patient_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.view_add_patient, "field 'mAddPatientView'");
    target.addPatientView = view;
  }

  public void unbindViews(T target) {
    target.collectForMyselfView = null;
    target.avatarView = null;
    target.patientListView = null;
    target.addPatientView = null;
  }
}
