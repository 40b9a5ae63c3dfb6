/*
 * Fills and clears the four views of a MyMessageAdapter.ViewHolder. bind finds each required id in
 * source, failing with the quoted field description if it is missing, and casts it to the field's
 * type. unbind nulls the same four fields so the holder drops the views.
 */
package com.calnenex.snapecg.user.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class MyMessageAdapter$ViewHolder$$ViewBinder<T extends MyMessageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
        target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
        target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
        view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
        target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    }

    @Override public void unbind(T target) {
        target.ivAvatar = null;
        target.tvName = null;
        target.tvContent = null;
        target.tvStatus = null;
    }
}
