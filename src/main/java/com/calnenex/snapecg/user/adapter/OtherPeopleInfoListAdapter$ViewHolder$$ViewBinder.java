/*
 * Connects the five views of an OtherPeopleInfoListAdapter row holder to its fields through
 * ButterKnife and clears them again. bind looks up each id in the source with findRequiredView,
 * which fails with the given field description when the view is absent, and castView casts it to
 * the field's type; unbind sets every field back to null.
 */
package com.calnenex.snapecg.user.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class OtherPeopleInfoListAdapter$ViewHolder$$ViewBinder<T extends com.calnenex.snapecg.user.adapter.OtherPeopleInfoListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {


        View view;
        view = finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = finder.castView(view, R.id.name, "field 'name'");


        view = finder.findRequiredView(source, R.id.split_line, "field 'splitLine'");
        // splitLine is declared as a plain View, so it is assigned without a cast.
        target.splitLine = view;


        view = finder.findRequiredView(source, R.id.age, "field 'age'");
        target.age = finder.castView(view, R.id.age, "field 'age'");


        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phone = finder.castView(view, R.id.phone, "field 'phone'");


        view = finder.findRequiredView(source, R.id.describe, "field 'describe'");
        target.describe = finder.castView(view, R.id.describe, "field 'describe'");


    }

    @Override
    public void unbind(T target) {
        target.name = null;
        target.splitLine = null;
        target.age = null;
        target.phone = null;
        target.describe = null;
    }


}
