/*
 * Copies three views from the activity's layout into GuideActivity's bound fields and clears them
 * again. bind delegates to bindViews, which looks up each required view by id and casts it to the
 * field's type. unbind delegates to unbindViews, which sets the same three fields to null.
 */
package com.calnenex.snapecg.user.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      bindViews(finder, target, source);
  }

  @Override public void unbind(T target) {
      unbindViews(target);
  }

  public void bindViews(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is fetched as a required view before the cast, so a missing id fails here instead
    // of leaving a null field. The quoted text is only the label used in that failure message.
    view = finder.findRequiredView(source, R.id.guide_viewPager, "field 'guideViewPager'");
    target.viewPager = finder.castView(view, R.id.guide_viewPager, "field 'guideViewPager'");
    view = finder.findRequiredView(source, R.id.guide_btn, "field 'guideBtn'");
    target.guideButton = finder.castView(view, R.id.guide_btn, "field 'guideBtn'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.closeImage = finder.castView(view, R.id.image, "field 'image'");
  }

  /**
   * Clears exactly the three fields set in bindViews, so the activity no longer holds those views.
   */
  public void unbindViews(T target) {
    target.viewPager = null;
    target.guideButton = null;
    target.closeImage = null;
  }
}
