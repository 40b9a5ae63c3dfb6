/*
 * Binds FamilyNumberActivity's five annotated fields to their views by id. bindViews looks up and
 * casts each required view in source. unbindViews nulls the same five fields.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class FamilyNumberActivity$$ViewBinder<T extends FamilyNumberActivity> implements ButterKnife.ViewBinder<T> {
    
    
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        this.bindViews(finder, target, source);
    }
    
    @Override
    public void unbind(T target) {
        this.unbindViews(target);
    }
    
    public void bindViews(ButterKnife.Finder finder, T target, Object source) {
        
        // The debug strings name the views by layout id, not by the Java field names they fill.
        target.backButton = finder.castView(
            (View) finder.findRequiredView(source, R.id.back, "field 'back'"), R.id.back, "field 'back'");
        
        target.rightTitle = finder.castView(
            (View) finder.findRequiredView(source, R.id.top_title_right, "field 'topTitleRight'"),
            R.id.top_title_right, "field 'topTitleRight'");
        
        target.operationButton = finder.castView(
            (View) finder.findRequiredView(source, R.id.operation, "field 'operation'"), R.id.operation, "field 'operation'");
        
        target.rootLayout = finder.castView(
            (View) finder.findRequiredView(source, R.id.rl_root, "field 'rlRoot'"), R.id.rl_root, "field 'rlRoot'");
        
        target.addressEdit = finder.castView(
            (View) finder.findRequiredView(source, R.id.et_address, "field 'etAddress'"), R.id.et_address, "field 'etAddress'");
        
    }
    
    /**
     * Clears the same five fields set in bindViews. No listeners are attached here, since the
     * activity sets them itself.
     */
    public void unbindViews(T target) {
        target.backButton = null;
        target.rightTitle = null;
        target.operationButton = null;
        target.rootLayout = null;
        target.addressEdit = null;
        
    }
}
