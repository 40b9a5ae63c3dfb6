/*
 * Connects the icon, name and unbind-button views of a ThirdPartyPlatformAdapter row holder to its
 * fields. bind requires each id in the row and casts it to the field's type, with thirdPartyUnbind
 * cast to Button; unbind nulls all three.
 */
package com.calnenex.snapecg.user.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class ThirdPartyPlatformAdapter$ViewHolder$$ViewBinder<T extends com.calnenex.snapecg.user.adapter.ThirdPartyPlatformAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {


        View view;
        view = finder.findRequiredView(source, R.id.third_party_ic, "field 'thirdPartyIc'");
        target.thirdPartyIc = finder.castView(view, R.id.third_party_ic, "field 'thirdPartyIc'");


        view = finder.findRequiredView(source, R.id.third_party_name, "field 'thirdPartyName'");
        target.thirdPartyName = finder.castView(view, R.id.third_party_name, "field 'thirdPartyName'");


        view = finder.findRequiredView(source, R.id.third_party_unbind, "field 'thirdPartyUnbind'");
        target.thirdPartyUnbind = finder.castView(view, R.id.third_party_unbind, "field 'thirdPartyUnbind'");


    }

    @Override
    public void unbind(T target) {
        target.thirdPartyIc = null;
        target.thirdPartyName = null;
        target.thirdPartyUnbind = null;
    }


}
