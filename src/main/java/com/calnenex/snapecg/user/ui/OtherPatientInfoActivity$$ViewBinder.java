/*
 * Connects each view field of OtherPatientInfoActivity to its layout view, then releases them
 * again. bind looks up each view by id in the given source. Where the field has a narrower type,
 * it casts the view, and it stores the result on the target. unbind sets the same thirteen fields
 * back to null, so for each target bind must run before unbind.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.calnenex.snapecg.user.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class OtherPatientInfoActivity$$ViewBinder<T extends com.calnenex.snapecg.user.ui.OtherPatientInfoActivity> implements ViewBinder<T> {

  /**
   * findRequiredView fails when an id is missing from the layout, and the quoted text only labels
   * that error. The labels use names such as mNameEdt, while the values go to fields such as
   * nameEdit.
   */
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edt_name, "field 'mNameEdt'");
    target.nameEdit = finder.castView(view, R.id.edt_name, "field 'mNameEdt'");
    view = finder.findRequiredView(source, R.id.edt_phone, "field 'mPhoneEdt'");
    target.phoneEdit = finder.castView(view, R.id.edt_phone, "field 'mPhoneEdt'");
    view = finder.findRequiredView(source, R.id.edt_note, "field 'mNoteEdt'");
    target.noteEdit = finder.castView(view, R.id.edt_note, "field 'mNoteEdt'");
    view = finder.findRequiredView(source, R.id.tv_remain, "field 'mRemainTV'");
    target.remainText = finder.castView(view, R.id.tv_remain, "field 'mRemainTV'");
    // ageView, sexView and ocrLayout are plain View fields, so the found view is stored without a
    // cast.
    view = finder.findRequiredView(source, R.id.view_age, "field 'mAgeView'");
    target.ageView = view;
    view = finder.findRequiredView(source, R.id.tv_age, "field 'mAgeTV'");
    target.ageText = finder.castView(view, R.id.tv_age, "field 'mAgeTV'");
    view = finder.findRequiredView(source, R.id.view_sex, "field 'mSexView'");
    target.sexView = view;
    view = finder.findRequiredView(source, R.id.tv_sex, "field 'mSexTV'");
    target.sexText = finder.castView(view, R.id.tv_sex, "field 'mSexTV'");
    view = finder.findRequiredView(source, R.id.tv_first_collect_time, "field 'mFirstCollectTV'");
    target.firstCollectText = finder.castView(view, R.id.tv_first_collect_time, "field 'mFirstCollectTV'");
    view = finder.findRequiredView(source, R.id.tv_last_collect_time, "field 'mLastCollectTV'");
    target.lastCollectText = finder.castView(view, R.id.tv_last_collect_time, "field 'mLastCollectTV'");
    view = finder.findRequiredView(source, R.id.tv_total_collect, "field 'mTotalCollectTV'");
    target.totalCollectText = finder.castView(view, R.id.tv_total_collect, "field 'mTotalCollectTV'");
    view = finder.findRequiredView(source, R.id.btn_save, "field 'mSaveBtn'");
    target.saveButton = finder.castView(view, R.id.btn_save, "field 'mSaveBtn'");
    view = finder.findRequiredView(source, R.id.view_ocr_ll, "field 'mOCRLLView'");
    target.ocrLayout = view;
  }

  /**
   * The activity reaches this through ButterKnife.unbind in onDestroy. Nulling the fields drops
   * the target's references to the views once the screen is torn down.
   */
  @Override
  public void unbind(T target) {
    target.nameEdit = null;
    target.phoneEdit = null;
    target.noteEdit = null;
    target.remainText = null;
    target.ageView = null;
    target.ageText = null;
    target.sexView = null;
    target.sexText = null;
    target.firstCollectText = null;
    target.lastCollectText = null;
    target.totalCollectText = null;
    target.saveButton = null;
    target.ocrLayout = null;
  }
}
