/*
 * Connects the image and time-label views of a RecordPicAdapter row holder to its fields,
 * requiring both ids in the row and casting each to the field's type. unbind nulls both fields so
 * the holder keeps no view references.
 */
package com.calnenex.snapecg.user.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class RecordPicAdapter$ViewHolder$$ViewBinder<T extends com.calnenex.snapecg.user.adapter.RecordPicAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {


    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {


        View view;
        view = finder.findRequiredView(source, R.id.record_pic_item_image, "field 'recordPicItemImage'");
        target.recordPicItemImage = finder.castView(view, R.id.record_pic_item_image, "field 'recordPicItemImage'");


        view = finder.findRequiredView(source, R.id.data_time, "field 'dataTime'");
        target.dataTime = finder.castView(view, R.id.data_time, "field 'dataTime'");


    }

    @Override
    public void unbind(T target) {
        target.recordPicItemImage = null;
        target.dataTime = null;
    }


}
