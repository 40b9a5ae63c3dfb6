/*
 * Connects FamilyAttentionActivity's annotated fields to their views and routes clicks on two
 * views to the activity. bind looks up the required views in source, casts them into the target's
 * fields and attaches debounced click listeners. unbind clears the same three fields.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calnenex.snapecg.user.R;

public class FamilyAttentionActivity$$ViewBinder<T extends FamilyAttentionActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Sends a debounced click on the share view to the activity's onClick, which tells views apart
     * by id.
     */
    static class ShareToWxClickListener<T extends FamilyAttentionActivity> extends DebouncingOnClickListener {
        final T target;

        ShareToWxClickListener(T t) {
            this.target = t;
        }

        @Override
        public void doClick(View view) {
            this.target.onClick(view);
        }
    }

    /**
     * Does the same job for the reload view. Both listeners call the same onClick.
     */
    static class ClickReloadClickListener<T extends FamilyAttentionActivity> extends DebouncingOnClickListener {
        final T target;

        ClickReloadClickListener(T t) {
            this.target = t;
        }

        @Override
        public void doClick(View view) {
            this.target.onClick(view);
        }
    }


    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        this.bindViews(finder, target, source);
    }

    @Override
    public void unbind(T target) {
        this.unbindViews(target);
    }

    /**
     * findRequiredView fails when an id is absent from source. The text strings name the field and
     * method involved in that failure.
     */
    public void bindViews(ButterKnife.Finder finder, T target, Object source) {

        target.qrImage = finder.castView((View) finder.findRequiredView(source, R.id.qr_image, "field 'qrImage'"), R.id.qr_image, "field 'qrImage'");

        View view = finder.findRequiredView(source, R.id.share_to_wx, "field 'shareToWx' and method 'onClick'");
        target.shareToWx = finder.castView(view, R.id.share_to_wx, "field 'shareToWx'");
        // The listener is set on the looked-up view, so clicks reach the target only after bind
        // has run.
        view.setOnClickListener(new ShareToWxClickListener(target));

        view = finder.findRequiredView(source, R.id.click_reload, "field 'clickReload' and method 'onClick'");
        target.clickReload = finder.castView(view, R.id.click_reload, "field 'clickReload'");
        view.setOnClickListener(new ClickReloadClickListener(target));


    }

    /**
     * Clears only the fields; the click listeners stay on the views.
     */
    public void unbindViews(T target) {
        target.qrImage = null;
        target.shareToWx = null;
        target.clickReload = null;

    }
}
