/*
 * Connects the five view fields of the recharge screen to views in its layout, casting each found
 * view to the field's declared type, and clears them on unbind. findRequiredView fails with an
 * error naming the quoted field when an id is absent, so each of these ids has to exist in the
 * layout passed in. unbindViews sets each field to null so the screen no longer holds its views.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class RechargeActivity$$ViewBinder<T extends RechargeActivity> implements ButterKnife.ViewBinder<T> {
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
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.backView2 = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.top_title, "field 'topTitle'");
    target.titleView = finder.castView(view, R.id.top_title, "field 'topTitle'");
    view = finder.findRequiredView(source, R.id.et_recharge, "field 'etRecharge'");
    target.amountInput = finder.castView(view, R.id.et_recharge, "field 'etRecharge'");
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'");
    target.deleteView = finder.castView(view, R.id.iv_delete, "field 'ivDelete'");
    view = finder.findRequiredView(source, R.id.btn_recharge, "field 'btnRecharge'");
    target.rechargeButton = finder.castView(view, R.id.btn_recharge, "field 'btnRecharge'");
  }

  public void unbindViews(T target) {
    target.backView2 = null;
    target.titleView = null;
    target.amountInput = null;
    target.deleteView = null;
    target.rechargeButton = null;
  }
}
