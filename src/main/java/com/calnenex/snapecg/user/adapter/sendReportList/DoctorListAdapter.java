/*
 * Shows DoctorInfo items as rows built from the item_send_report_list layout, each with the
 * doctor's name, price text and avatar image. It overrides the holder, layout and per-row binding
 * hooks of EcgBaseAdapter. bindData relies on the holder's @Bind fields already being filled by
 * DoctorListAdapter$ViewHolder$$ViewBinder.
 */
package com.calnenex.snapecg.user.adapter.sendReportList;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.EcgBaseAdapter;
import com.calnenex.snapecg.user.adapter.EcgViewHoler;
import com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport.DoctorInfo;
import com.calnenex.snapecg.user.util.GlideUtil;

/** 
* 类说明 医生列表适配器
*/
public class DoctorListAdapter extends EcgBaseAdapter<DoctorInfo,DoctorListAdapter.ViewHolder>{

    public DoctorListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View view, ViewHolder holder, int position, DoctorInfo data) {
        // data must be non-null. The name and price description go straight into the text views,
        // and GlideUtil loads the avatar into ivIcon using the context kept by the base adapter.
        holder.tvName.setText(data.doctor_name);
        holder.tvDesc.setText(data.doctor_price_desc);
        GlideUtil.loadAvatar(mContext,data.doctor_image,holder.ivIcon);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_send_report_list;
    }

    /**
     * The field names and ids must stay in step with DoctorListAdapter$ViewHolder$$ViewBinder,
     * which assigns these package-visible fields directly.
     */
    static class ViewHolder extends EcgViewHoler{
        @Bind(R.id.tv_desc)
        TextView tvDesc;
        @Bind(R.id.iv_icon)
        ImageView ivIcon;
        @Bind(R.id.tv_name)
        TextView tvName;
    }
}
