/*
 * Assigns RegisterSuccessActivity's success text and start button from the layout by id in bind,
 * failing if either id is missing, and sets both fields back to null in unbind.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class RegisterSuccessActivity$$ViewBinder<T extends com.calnenex.snapecg.user.ui.RegisterSuccessActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.successText = finder.castView((View) finder.findRequiredView(source, R.id.success_text, "field 'successText'"), R.id.success_text, "field 'successText'");
        view = (View) finder.findRequiredView(source, R.id.begin_use, "field 'beginUse'");
        target.beginUseBtn = finder.castView(view, R.id.begin_use, "field 'beginUse'");
    }

    @Override
    public void unbind(T target) {
        // Reached from the activity's onDestroy through ButterKnife.unbind.
        target.successText = null;
        target.beginUseBtn = null;
    }
}
