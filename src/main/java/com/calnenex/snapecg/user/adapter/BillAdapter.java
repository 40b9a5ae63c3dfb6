/*
 * Shows a list of BillBean entries as rows of amount, title and time. getView reuses row views
 * through a tag-held ViewHolder and fills each row in two passes. The first pass uses the order
 * fields, with the amount's sign picked by order type. The second pass runs for entries with no
 * order catalog and overwrites all three texts as a recharge entry. setData swaps the whole list
 * and asks the view to redraw.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.BillBean;

import java.util.ArrayList;

public class BillAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<BillBean> billBeenlist;
    Context context;

    /**
     * The list is kept by reference, and getCount reads its size directly, so it must not be null.
     */
    public BillAdapter(Context context, ArrayList<BillBean> billBeenlist) {
        this.billBeenlist = billBeenlist;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return billBeenlist.size();
    }

    @Override
    public BillBean getItem(int position) {
        return billBeenlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        BillBean billBeen = billBeenlist.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false applies the row layout's own layout
            // params, while the list view stays in charge of attaching the row.
            convertView = inflater.inflate(R.layout.layout_bill_item, parent, false);
            holder.billTvNum = (TextView) convertView.findViewById(R.id.bill_tv_num);
            holder.billTvWay = (TextView) convertView.findViewById(R.id.bill_tv_way);
            holder.billTvTime = (TextView) convertView.findViewById(R.id.bill_tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The type is compared against the two class constants; a type matching neither leaves the
        // amount text as it is on this pass.
        if (BillBean.orderTypeAdd.equals(billBeen.getOrder_Type())) {
            holder.billTvNum.setText("+" + billBeen.getOrder_Money());
        }
        if (BillBean.orderTypeMinus.equals(billBeen.getOrder_Type())) {
            holder.billTvNum.setText("-" + billBeen.getOrder_Money());
        }
        holder.billTvWay.setText(billBeen.getOrder_Title());
        holder.billTvTime.setText(billBeen.getAdd_time());


        // A null catalog marks the entry as a recharge. The time comes from getShowTime and the
        // amount always gets a plus sign. The title fills the recharge_success format with
        // order_type_wx when getOrderType equals orderTypeWX, and with order_type_pay otherwise.
        // Note that getOrderType is a different getter from getOrder_Type, which the first pass
        // uses.
        if (billBeen.getOrder_Catalog() == null) {
            holder.billTvTime.setText(billBeen.getShowTime());
            holder.billTvNum.setText("+" + billBeen.getOrder_Money());
            if (BillBean.orderTypeWX.equals(billBeen.getOrderType())){
                holder.billTvWay.setText(String.format(context.getResources().getString(R.string.recharge_success), context.getResources().getString(R.string.order_type_wx)));
            }else {
                holder.billTvWay.setText(String.format(context.getResources().getString(R.string.recharge_success), context.getResources().getString(R.string.order_type_pay)));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView billTvNum;
        TextView billTvWay;
        TextView billTvTime;
    }

    public void setData(ArrayList<BillBean> billBeenlist) {
        this.billBeenlist = billBeenlist;
        notifyDataSetChanged();
    }
}
