/*
 * Generated ButterKnife binder that fills and clears seven view fields of UserInfoModifyActivity.
 * bind hands over to bindViews, which looks up each id as a required view in the given source,
 * casts it to the field's widget type and assigns it. unbind hands over to unbindViews, which
 * nulls the same seven fields. bind must run after the layout is set, and the fields can only be
 * used between bind and unbind.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;

public class UserInfoModifyActivity$$ViewBinder<T extends UserInfoModifyActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    bindViews(finder, target, source);
  }

  @Override 
  public void unbind(T target) {
    unbindViews(target);
  }

  /**
   * Every lookup is required. The quoted text is the description the finder uses in its error when
   * the id is missing from the layout.
   */
  public void bindViews(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.back, "field 'back'"), R.id.back, "field 'back'");
    target.backLayout = (LinearLayout) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.et_address, "field 'etAddress'"), R.id.et_address, "field 'etAddress'");
    target.addressInput = (EditText) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.top_title_right, "field 'topTitleRight'"), R.id.top_title_right, "field 'topTitleRight'");
    target.topTitleRight = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.operation, "field 'operation'"), R.id.operation, "field 'operation'");
    target.operationLayout = (LinearLayout) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'"), R.id.tv_phone, "field 'tvPhone'");
    target.phoneText = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.tv_email, "field 'tvEmail'"), R.id.tv_email, "field 'tvEmail'");
    target.emailText = (TextView) view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.tv_familynumber, "field 'tvFamilyNumber'"), R.id.tv_familynumber, "field 'tvFamilyNumber'");
    target.familyNumberText = (TextView) view;
  }

  /**
   * Drops the view references so the activity keeps no views once it is gone. The activity reaches
   * this from onDestroy through ButterKnife.unbind.
   */
  public void unbindViews(T target) {
    target.backLayout = null;
    target.addressInput = null;
    target.topTitleRight = null;
    target.operationLayout = null;
    target.phoneText = null;
    target.emailText = null;
    target.familyNumberText = null;
  }
}
