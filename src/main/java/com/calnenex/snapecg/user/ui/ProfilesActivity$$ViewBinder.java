/*
 * Connects versionText to the view with id activity_briefing_vision and sets it back to null on
 * unbind. If that view is missing, binding fails with an error naming the quoted field.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class ProfilesActivity$$ViewBinder<T extends ProfilesActivity> implements ButterKnife.ViewBinder<T> {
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
    view = finder.findRequiredView(source, R.id.activity_briefing_vision, "field 'activityBriefingVision'");
    target.versionText = finder.castView(view, R.id.activity_briefing_vision, "field 'activityBriefingVision'");
  }

  public void unbindViews(T target) {
    target.versionText = null;
  }
}
