/*
 * Binds the six views of SearchDoctorActivity's layout to its fields and clears them again.
 * bindViews finds each view by resource id in the given source, casts it to its widget type, and
 * stores it in a package-visible field of the target. unbindViews nulls the same six fields. The
 * activity binds right after setContentView, so the ids are present when the lookups run.
 */
package com.calnenex.snapecg.user.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class SearchDoctorActivity$$ViewBinder<T extends SearchDoctorActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The lookups run each time bind is called.
    bindViews(finder, target, source);
  }

  @Override
  public void unbind(T target) {
    // After this, the activity's widget fields are null until the next bind.
    unbindViews(target);
  }
  /**
   * findRequiredView throws an exception naming the field when an id is missing. castView throws
   * when a view is not of the cast type.
   */
  public void bindViews(ButterKnife.Finder finder, final T target, Object source) {
    target.etSearchDoctor = (EditText) finder.castView(finder.findRequiredView(source, R.id.et_search_doctor, "field 'etSearchDoctor'"), R.id.et_search_doctor, "field 'etSearchDoctor'");
    target.ivDelete = (ImageView) finder.castView(finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'"), R.id.iv_delete, "field 'ivDelete'");
    target.tvSearchDoctor = (TextView) finder.castView(finder.findRequiredView(source, R.id.tv_search_doctor, "field 'tvSearchDoctor'"), R.id.tv_search_doctor, "field 'tvSearchDoctor'");
    target.lvDoctorList = (ListView) finder.castView(finder.findRequiredView(source, R.id.lv_doctor_list, "field 'lvDoctorList'"), R.id.lv_doctor_list, "field 'lvDoctorList'");
    target.llImage = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.ll_image, "field 'llImage'"), R.id.ll_image, "field 'llImage'");
    // The quoted "imageDoc" text is used only in failure messages; the found view is stored in
    // imageDoctor.
    target.imageDoctor = (ImageView) finder.castView(finder.findRequiredView(source, R.id.image_doctor, "field 'imageDoc'"), R.id.image_doctor, "field 'imageDoc'");
  }

  /**
   * The fields here must match those assigned in bindViews when a view is added or removed.
   */
  public void unbindViews(T target) {
    target.etSearchDoctor = null;
    target.ivDelete = null;
    target.tvSearchDoctor = null;
    target.lvDoctorList = null;
    target.llImage = null;
    target.imageDoctor = null;
  }
}
