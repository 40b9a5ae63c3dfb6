package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport.DoctorInfo;
import com.calnenex.snapecg.user.util.GlideUtil;

/**
 * Lists DoctorInfo entries with name, hospital, request status text and avatar.
 */
public class MyMessageAdapter extends EcgBaseAdapter<DoctorInfo, MyMessageAdapter.ViewHolder> {

    public MyMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View convertView, ViewHolder holder, int position, DoctorInfo data) {
        // Every field is set unconditionally, so null values simply show no text on a recycled
        // row.
        holder.tvName.setText(data.doctor_name);
        holder.tvContent.setText(data.doctor_hospital);
        holder.tvStatus.setText(data.req_state_msg);
        GlideUtil.loadAvatar(mContext,data.doctor_image,holder.ivAvatar);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.list_friend_requests;
    }


    static class ViewHolder extends EcgViewHoler {
        @Bind(R.id.iv_avatar) ImageView ivAvatar;
        @Bind(R.id.tv_name) TextView tvName;
        @Bind(R.id.tv_content) TextView tvContent;
        @Bind(R.id.tv_status) TextView tvStatus;
    }
}
