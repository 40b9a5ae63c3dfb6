/*
 * Shows service cards in a plain BaseAdapter list, with one row per card giving its activation
 * count, purchase date, optional expiry date and a background chosen by availability. The list is
 * given at construction or replaced through setData, which tells the view to redraw. getView keeps
 * its looked-up TextViews in the row's tag so that a recycled row skips the findViewById calls.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.utils.TimeUtil;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.mine.myDevice.GetDeviceCard;
import com.calnenex.snapecg.user.util.AppUtil;

import java.util.ArrayList;

public class MyDeviceAdapter extends BaseAdapter {

    private Context context;

    /**
     * Starts empty, but either setter may store null. getCount then returns 0, so the list asks
     * getView for no rows.
     */
    private ArrayList<GetDeviceCard.ServiceCard> doctorArrayList = new ArrayList<>();

    public MyDeviceAdapter(Context context){
        this.context = context;
    }

    public MyDeviceAdapter(Context context,ArrayList<GetDeviceCard.ServiceCard> doctorArrayList){
        this.context = context;
        this.doctorArrayList = doctorArrayList;
    }

    /**
     * Stores the caller's list itself rather than a copy. Later changes to that list show up once
     * the view next asks for rows.
     */
    public void setData(ArrayList<GetDeviceCard.ServiceCard> doctorArrayList){
        this.doctorArrayList = doctorArrayList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if(doctorArrayList == null){
            return 0;
        }
        return doctorArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        if(doctorArrayList == null){
            return null;
        }
        return doctorArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when none is recycled. Its three TextViews are found once and
        // stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_device, null);
            viewHolder.service_card_active_amount = (TextView)convertView.findViewById(R.id.service_card_active_amount); //服务卡激活的次数
            viewHolder.service_card_pay_time = (TextView)convertView.findViewById(R.id.service_card_pay_time); //服务卡购买时间
            viewHolder.service_card_expire_time = (TextView)convertView.findViewById(R.id.service_card_expire_time) ; //服务卡过期时间
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GetDeviceCard.ServiceCard item = doctorArrayList.get(position);

        // Appending "000" as text multiplies the value by 1000 before parsing. For example,
        // 1500000000 becomes 1500000000000, which is then formatted as yyyy-MM-dd.
        String pay_time = TimeUtil.longToString(NumUtil.parseLong(item.pay_time+"000"),"yyyy-MM-dd");
        String expire_time = TimeUtil.longToString(NumUtil.parseLong(item.expire_time+"000"),"yyyy-MM-dd");
        // active_amount fills the placeholder of the count string as it is, without parsing.
        viewHolder.service_card_active_amount.setText(context.getString(R.string.my_device_center_time_detil,item.active_amount));
        viewHolder.service_card_pay_time.setText(context.getString(R.string.my_device_center_starttime, pay_time));
        // This checks the formatted string, not the raw field. A recycled row that was hidden is
        // made visible again here when a later card has a date.
        if(AppUtil.isNullOrEmpty((Object) expire_time)){//判断是否有有效期字段；有，显示；没有，不显示；
            viewHolder.service_card_expire_time.setVisibility(View.GONE);
        }else {
            viewHolder.service_card_expire_time.setVisibility(View.VISIBLE);
            viewHolder.service_card_expire_time.setText(context.getString(R.string.my_device_center_deadline, expire_time));
        }
        // "1".equals is false for null and any other value, so those cards get the second
        // background.
        if("1".equals(item.available)){
            convertView.setBackgroundResource(R.drawable.my_device_list_item_bg_1);
        }else {
            convertView.setBackgroundResource(R.drawable.my_device_list_item_bg_2);
        }
        return convertView;
    }

    /**
     * Holds the three TextViews of one row, kept in the row's tag between uses.
     */
    public class ViewHolder{
        TextView service_card_active_amount;
        TextView service_card_pay_time;
        TextView service_card_expire_time;
    }
}
