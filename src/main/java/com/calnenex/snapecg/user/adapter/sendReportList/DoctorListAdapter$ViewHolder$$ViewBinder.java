/*
 * Fills the tvDesc, ivIcon and tvName fields of a DoctorListAdapter row holder with views looked
 * up by id in the given source; unbind sets them back to null. The fields can be used only between
 * bind and unbind.
 */
package com.calnenex.snapecg.user.adapter.sendReportList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class DoctorListAdapter$ViewHolder$$ViewBinder<T extends DoctorListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // ButterKnife's findRequiredView throws, quoting the field name, when the id is missing
        // from the source, and castView throws when the view is not the requested type.
        View view;
        view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDesc'");
        target.tvDesc = finder.<TextView>castView(view, R.id.tv_desc, "field 'tvDesc'");
        view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
        target.ivIcon = finder.<ImageView>castView(view, R.id.iv_icon, "field 'ivIcon'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = finder.<TextView>castView(view, R.id.tv_name, "field 'tvName'");
    }

    @Override
    public void unbind(T target) {
        // Drops the holder's references to the row's views.
        target.tvDesc = null;
        target.ivIcon = null;
        target.tvName = null;
    }
}
