/*
 * Binds DeveloperActivity's three clickable rows by id in the given source, and nulls them on
 * unbind. Each findRequiredView is paired with castView to the field's type, and the quoted name
 * identifies the field in ButterKnife's error if a view is missing.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class DeveloperActivity$$ViewBinder<T extends DeveloperActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_record_id, "field 'mRecordIdView'");
    target.recordIdView = finder.castView(view, R.id.view_record_id, "field 'mRecordIdView'");
    view = finder.findRequiredView(source, R.id.view_server, "field 'mServerView'");
    target.serverView = finder.castView(view, R.id.view_server, "field 'mServerView'");
    view = finder.findRequiredView(source, R.id.view_log, "field 'mLogView'");
    target.logView = finder.castView(view, R.id.view_log, "field 'mLogView'");
  }

  @Override
  public void unbind(T target) {
    target.recordIdView = null;
    target.serverView = null;
    target.logView = null;
  }
}
