/*
 * Connects DoctorFragment's view fields to the views in its inflated layout and clears them again.
 * bind looks up each view by resource id in the source, casts it to the field's type and assigns
 * it; unbind sets the same ten fields back to null. DoctorFragment calls ButterKnife.bind after
 * inflating in onCreateView and ButterKnife.unbind in onDestroyView, so the fields are only usable
 * between those two points.
 */
package com.calnenex.snapecg.user.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class DoctorFragment$$ViewBinder<T extends com.calnenex.snapecg.user.fragment.DoctorFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        bindViews(finder, target, source);
    }

    @Override
    public void unbind(T target) {
        unbindViews(target);
    }

    /**
     * Each lookup uses findRequiredView, which fails with an exception when the id is absent from
     * the source view, so every one of these ids must exist in the layout passed in; the quoted
     * text only names the field in that error.
     */
    public void bindViews(ButterKnife.Finder finder, T target, Object source) {
        Object view;
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.imageView = finder.castView((View) view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.back_text, "field 'backText'");
        target.backText = finder.castView((View) view, R.id.back_text, "field 'backText'");
        view = finder.findRequiredView(source, R.id.back, "field 'back'");
        target.backLayout = finder.castView((View) view, R.id.back, "field 'back'");
        view = finder.findRequiredView(source, R.id.top_title, "field 'topTitle'");
        target.topTitle = finder.castView((View) view, R.id.top_title, "field 'topTitle'");
        view = finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
        target.rightIcon = finder.castView((View) view, R.id.right_icon, "field 'rightIcon'");
        view = finder.findRequiredView(source, R.id.top_title_right, "field 'topTitleRight'");
        target.topTitleRight = finder.castView((View) view, R.id.top_title_right, "field 'topTitleRight'");
        view = finder.findRequiredView(source, R.id.operation, "field 'operation'");
        target.operationLayout = finder.castView((View) view, R.id.operation, "field 'operation'");
        view = finder.findRequiredView(source, R.id.rl_root, "field 'rlRoot'");
        target.rootLayout = finder.castView((View) view, R.id.rl_root, "field 'rlRoot'");
        // noDataLayout is declared as a plain View, so the found view is assigned directly with no
        // castView step.
        target.noDataLayout = (View) finder.findRequiredView(source, R.id.no_data_layout, "field 'llNoData'");
        view = finder.findRequiredView(source, R.id.lv_chat, "field 'lvChat'");
        target.chatListView = finder.castView((View) view, R.id.lv_chat, "field 'lvChat'");
    }

    public void unbindViews(T target) {
        target.imageView = null;
        target.backText = null;
        target.backLayout = null;
        target.topTitle = null;
        target.rightIcon = null;
        target.topTitleRight = null;
        target.operationLayout = null;
        target.rootLayout = null;
        target.noDataLayout = null;
        target.chatListView = null;
    }
}
