/*
 * Shows ThirdInfo items as rows built from the shared item_send_report_list layout, each with a
 * name, price text and image. It overrides the holder, layout and per-row binding hooks of
 * EcgBaseAdapter. bindData relies on ThirdListAdapter$ViewHolder$$ViewBinder having already filled
 * the holder's @Bind fields.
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
import com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport.ThirdInfo;
import com.calnenex.snapecg.user.util.GlideUtil;

/** 
* 类说明:第三方发送报告列表适配器 
*/
public class ThirdListAdapter extends EcgBaseAdapter<ThirdInfo,ThirdListAdapter.ViewHolder>{

    public ThirdListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View view, ViewHolder holder, int position, ThirdInfo data) {
        // data must be non-null. ThirdInfo is read through its plat_name, plat_price_desc and
        // plat_image fields, and GlideUtil loads the image with the base adapter's context.
        holder.tvName.setText(data.plat_name);
        holder.tvDesc.setText(data.plat_price_desc);
        GlideUtil.loadAvatar(mContext,data.plat_image,holder.ivIcon);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_send_report_list;
    }

    /**
     * The field names and ids must match ThirdListAdapter$ViewHolder$$ViewBinder, which writes
     * these package-visible fields directly.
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
