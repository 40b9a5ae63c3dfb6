/*
 * Lists BaseDoctor entries as rows with an avatar, a name, an office and a hospital.
 * EcgBaseAdapter receives the holder from bindHoler, the layout from getLayoutResId and the
 * per-row fill from bindData. The base class also supplies mContext for image loading.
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

public class MainDoctorListAdapter extends EcgBaseAdapter<BaseDoctor, MainDoctorListAdapter.ViewHolder> {


    public MainDoctorListAdapter(Context context) {
        super(context);
    }

    @Override
    public MainDoctorListAdapter.ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View convertView, MainDoctorListAdapter.ViewHolder holder, int position, BaseDoctor data) {
        // The avatar is loaded from doctor_image into the holder's ImageView through GlideUtil,
        // using the adapter's context.
        GlideUtil.loadAvatar(mContext,data.doctor_image,holder.ivAvatar);
        // The name is set directly, unlike office and hospital, with no empty check.
        holder.tvName.setText(data.doctor_name);
        // Office and hospital are written when non-empty and cleared otherwise, so a recycled row
        // does not keep the previous doctor's text when the new value is empty.
        if(!TextUtils.isEmpty(data.doctor_office)){
            holder.tvDoctorOffice.setText(data.doctor_office);
        } else {
            holder.tvDoctorOffice.setText("");
        }
        if(!TextUtils.isEmpty(data.doctor_hospital)){
            holder.tvDoctorHospital.setText(data.doctor_hospital);
        } else {
            holder.tvDoctorHospital.setText("");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_main_doctor_list;
    }


    /**
     * Static because it needs nothing from the outer adapter. Its fields are left package-visible
     * for the binder.
     */
    static class ViewHolder extends EcgViewHoler {
        @Bind(R.id.iv_avatar)
        ImageView ivAvatar;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_doctor_office)
        TextView tvDoctorOffice;
        @Bind(R.id.tv_doctor_hospital)
        TextView tvDoctorHospital;
    }
}
