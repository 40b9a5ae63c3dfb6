/*
 * Binds the fourteen widgets of ScreenActivity's layout to its fields and clears them again.
 * bindViews looks each view up by resource id in the given source through the Finder, casts it to
 * CheckBox or Button, and assigns it to a package-visible field of the target. unbindViews sets
 * the same fields back to null. ScreenActivity calls setContentView before binding, so every id
 * can be found when the lookups run.
 */
package com.calnenex.snapecg.user.ui;

import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class ScreenActivity$$ViewBinder<T extends ScreenActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Binding is delegated to bindViews, so its lookups run once per bind call.
    bindViews(finder, target, source);
  }

  @Override
  public void unbind(T target) {
    // After this runs, any use of the target's widget fields fails with a NullPointerException
    // until bind runs again.
    unbindViews(target);
  }
  /**
   * There are thirteen CheckBox fields and one Button field. Each uses the same lookup pattern,
   * and the quoted text names the field only for the failure message.
   */
  public void bindViews(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws an exception naming the field when the id is missing from the
    // source. castView throws when the found view is not of the cast type, so a layout change
    // shows up at bind time.
    target.cbSlow = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.cb_slow, "field 'cbSlow'"), R.id.cb_slow, "field 'cbSlow'");
    target.cbFast = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.cb_fast, "field 'cbFast'"), R.id.cb_fast, "field 'cbFast'");
    target.cbNormal = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.cb_normal, "field 'cbNormal'"), R.id.cb_normal, "field 'cbNormal'");
    target.cbAbnormal1 = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.cb_abnormal_1, "field 'cbAbnormal1'"), R.id.cb_abnormal_1, "field 'cbAbnormal1'");
    target.cbAbnormal2 = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.cb_abnormal_2, "field 'cbAbnormal2'"), R.id.cb_abnormal_2, "field 'cbAbnormal2'");
    target.cbAbnormal3 = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.cb_abnormal_3, "field 'cbAbnormal3'"), R.id.cb_abnormal_3, "field 'cbAbnormal3'");
    target.cbAbnormal4 = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.cb_abnormal_4, "field 'cbAbnormal4'"), R.id.cb_abnormal_4, "field 'cbAbnormal4'");
    target.pain = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.pain, "field 'pain'"), R.id.pain, "field 'pain'");
    target.takeMedicine = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.take_medicine, "field 'takeMedicine'"), R.id.take_medicine, "field 'takeMedicine'");
    target.notTakeMedicine = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.not_take_medicine, "field 'notTakeMedicine'"), R.id.not_take_medicine, "field 'notTakeMedicine'");
    target.sports = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.sports, "field 'sports'"), R.id.sports, "field 'sports'");
    target.notEat = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.not_eat, "field 'notEat'"), R.id.not_eat, "field 'notEat'");
    target.eat = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.eat, "field 'eat'"), R.id.eat, "field 'eat'");
    target.screenBtnOk = (Button) finder.castView(finder.findRequiredView(source, R.id.screen_btn_ok, "field 'screenBtnOk'"), R.id.screen_btn_ok, "field 'screenBtnOk'");
  }

  /**
   * Every field assigned in bindViews is nulled here in the same order, so the two lists must stay
   * in step when a widget is added.
   */
  public void unbindViews(T target) {
    target.cbSlow = null;
    target.cbFast = null;
    target.cbNormal = null;
    target.cbAbnormal1 = null;
    target.cbAbnormal2 = null;
    target.cbAbnormal3 = null;
    target.cbAbnormal4 = null;
    target.pain = null;
    target.takeMedicine = null;
    target.notTakeMedicine = null;
    target.sports = null;
    target.notEat = null;
    target.eat = null;
    target.screenBtnOk = null;
  }
}
