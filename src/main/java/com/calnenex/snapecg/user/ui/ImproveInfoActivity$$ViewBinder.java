/*
 * Copies the four form views of ImproveInfoActivity into its bound fields and clears them again.
 * bind delegates to bindViews, which finds each required view by id and casts it to the field's
 * type. unbind delegates to unbindViews, which sets those four fields to null.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class ImproveInfoActivity$$ViewBinder<T extends ImproveInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      bindViews(finder, target, source);
  }

  @Override public void unbind(T target) {
      unbindViews(target);
  }

  public void bindViews(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails at this lookup, so the activity never runs with an unset form field. The
    // quoted text only labels the failure message.
    view = finder.findRequiredView(source, R.id.edit_name, "field 'mNameEdt'");
    target.nameEdit = finder.castView(view, R.id.edit_name, "field 'mNameEdt'");
    view = finder.findRequiredView(source, R.id.rg_gender, "field 'mGenderRG'");
    target.genderGroup = finder.castView(view, R.id.rg_gender, "field 'mGenderRG'");
    view = finder.findRequiredView(source, R.id.edit_age, "field 'mAgeEdt'");
    target.ageEdit = finder.castView(view, R.id.edit_age, "field 'mAgeEdt'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'mOkBtn'");
    target.okButton = finder.castView(view, R.id.btn_ok, "field 'mOkBtn'");
  }

  /**
   * Clears exactly the fields set in bindViews so the views can be released.
   */
  public void unbindViews(T target) {
    target.nameEdit = null;
    target.genderGroup = null;
    target.ageEdit = null;
    target.okButton = null;
  }
}
