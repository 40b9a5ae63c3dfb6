/*
 * Shows BaseDoctor search results as rows of item_search_doctor, each with the doctor's name, a
 * line of hospital and office, and an avatar.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BaseDoctor;
import com.calnenex.snapecg.user.util.GlideUtil;

public class SearchDoctorAdapter extends EcgBaseAdapter<BaseDoctor, SearchDoctorAdapter.ViewHolder> {
    public SearchDoctorAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_search_doctor;
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View convertView, ViewHolder holder, int position, BaseDoctor doctor) {
        holder.tvName.setText(doctor.doctor_name);
        // With an empty or null hospital only the office shows; otherwise the two are joined by
        // two spaces, so hospital "H" and office "O" read "H  O".
        if (TextUtils.isEmpty(doctor.doctor_hospital))
            holder.tvContent.setText(doctor.doctor_office);
        else
            holder.tvContent.setText(doctor.doctor_hospital + "  " + doctor.doctor_office);
        // mContext is the context kept by EcgBaseAdapter, as this class stores none of its own.
        GlideUtil.loadAvatar(mContext, doctor.doctor_image, holder.ivAvatar);
    }

    static class ViewHolder extends EcgViewHoler {
        @Bind(R.id.iv_avatar)
        ImageView ivAvatar;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_content)
        TextView tvContent;
    }
}
