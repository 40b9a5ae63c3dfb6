/*
 * Connects RegisterInfoActivity's seven view fields to the views in its layout, then clears them
 * again. bind looks up each required view by id in source and casts it to the type of the field it
 * is stored in. unbind sets the same seven fields back to null, so the activity no longer holds
 * the views.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class RegisterInfoActivity$$ViewBinder<T extends com.calnenex.snapecg.user.ui.RegisterInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text after each id only describes the view in the exception thrown when that
        // id is absent. The value assigned is always the view found under the id.
        target.layoutName = finder.castView((View) finder.findRequiredView(source, R.id.layout_01, "field 'layout01'"), R.id.layout_01, "field 'layout01'");
        target.etName = finder.castView((View) finder.findRequiredView(source, R.id.edit_name, "field 'etName'"), R.id.edit_name, "field 'etName'");
        target.layoutSex = finder.castView((View) finder.findRequiredView(source, R.id.layout_02, "field 'layout02'"), R.id.layout_02, "field 'layout02'");
        view = (View) finder.findRequiredView(source, R.id.edit_sex, "field 'etSex'");
        target.etSex = finder.castView(view, R.id.edit_sex, "field 'etSex'");
        view = (View) finder.findRequiredView(source, R.id.layout_03, "field 'layout03'");
        target.layoutAge = finder.castView(view, R.id.layout_03, "field 'layout03'");
        target.etAge = finder.castView((View) finder.findRequiredView(source, R.id.edit_age, "field 'etAge'"), R.id.edit_age, "field 'etAge'");
        target.registerBtn = finder.castView((View) finder.findRequiredView(source, R.id.register_btn, "field 'registerBtn'"), R.id.register_btn, "field 'registerBtn'");
    }

    @Override
    public void unbind(T target) {
        // After unbind, any read of these fields sees null, so no view code may run on the
        // activity past this point.
        target.layoutName = null;
        target.etName = null;
        target.layoutSex = null;
        target.etSex = null;
        target.layoutAge = null;
        target.etAge = null;
        target.registerBtn = null;
    }
}
