/*
 * Binds ThirdPartyPlatformActivity's views for ButterKnife: bindViews looks up both required views
 * by id, storing third_party_list cast to the field type in listView and no_data_layout in
 * noDataLayout. unbindViews sets both fields back to null. Each lookup carries a field description
 * for error reporting.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.calnenex.snapecg.user.R;

public class ThirdPartyPlatformActivity$$ViewBinder<T extends ThirdPartyPlatformActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    bindViews(finder, target, source);
  }

  @Override
  public void unbind(T target) {
    unbindViews(target);
  }

  public void bindViews(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.third_party_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.third_party_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.no_data_layout, "field 'noDdataLayout'");
    target.noDataLayout = view;
  }

  public void unbindViews(T target) {
    target.listView = null;
    target.noDataLayout = null;
  }
}
