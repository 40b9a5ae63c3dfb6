/*
 * Connects the avatar, name and content views of a SearchDoctorAdapter row holder to its fields.
 * bind requires each id to be present in the row and casts it to the field's type; unbind sets all
 * three fields back to null.
 */
package com.calnenex.snapecg.user.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class SearchDoctorAdapter$ViewHolder$$ViewBinder<T extends com.calnenex.snapecg.user.adapter.SearchDoctorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {


        View view;
        view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
        target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");


        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");


        view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
        target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");


    }

    @Override
    public void unbind(T target) {
        target.ivAvatar = null;
        target.tvName = null;
        target.tvContent = null;
    }


}
