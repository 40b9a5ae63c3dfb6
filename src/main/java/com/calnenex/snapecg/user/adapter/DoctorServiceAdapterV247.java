/*
 * Binds DoctorCharge items into rows that show the service type name, its description, the
 * currency symbol and the price, plus an icon chosen by urgency. The ViewHolder's @Bind fields are
 * filled by ButterKnife once EcgViewHoler.setConvertView receives the row view.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.doctor.DoctorCharge;

public class DoctorServiceAdapterV247 extends EcgBaseAdapter<DoctorCharge,DoctorServiceAdapterV247.ViewHolder> {


    public DoctorServiceAdapterV247(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_doctor_service_v247;
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View view, ViewHolder holder, int position, DoctorCharge item) {
        holder.tvServiceTypeName.setText(item.service_type_name);
        holder.tvServiceTypeDesc.setText(item.service_type_desc);
        holder.tvSign.setText(item.currency_symbol);
        holder.tvPrice.setText(item.service_price);

        // Only the exact string "1" in is_urgent selects doctor_point_1; any other value, null
        // included, gets doctor_point_2.
        if ("1".equals(item.is_urgent)){
            holder.ivIcon.setImageResource(R.drawable.doctor_point_1);
        }else {
            holder.ivIcon.setImageResource(R.drawable.doctor_point_2);
        }
    }

    /**
     * Being static, this holder keeps no hidden reference to an adapter instance.
     */
    static class ViewHolder extends EcgViewHoler {
        @Bind(R.id.tv_price)
        TextView tvPrice;
        @Bind(R.id.tv_sign)
        TextView tvSign;
        @Bind(R.id.tv_service_type_name)
        TextView tvServiceTypeName;
        @Bind(R.id.tv_service_type_desc)
        TextView tvServiceTypeDesc;
        @Bind(R.id.iv_icon)
        ImageView ivIcon;
    }
}
