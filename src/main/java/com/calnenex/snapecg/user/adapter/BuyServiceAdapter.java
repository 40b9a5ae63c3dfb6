/*
 * Lists purchasable service cards and keeps a single selection. Each row view uses this adapter as
 * its click listener. onClick finds the row's position in the tag on its selection image, stores
 * that card in selectCard, shows that image and hides the one shown before. While selectCard is
 * still null, getView selects the first row by simulating a click, so a card is chosen as soon as
 * the list draws.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.mine.myDevice.GetCurrentUserDevice;

import java.util.ArrayList;
import java.util.List;

public class BuyServiceAdapter extends BaseAdapter implements View.OnClickListener {
    private List<GetCurrentUserDevice.ServiceCard> mBuyServiceList = new ArrayList<>();
    private Context mContext;
    /**
     * The selection image most recently made visible, which onClick hides before showing the newly
     * clicked row's image.
     */
    private ImageView lastImageView;
    /**
     * Public so callers can read the chosen card directly; it stays null until the first real or
     * simulated click.
     */
    public GetCurrentUserDevice.ServiceCard selectCard;

    public BuyServiceAdapter(Context context) {
        this.mContext = context;
    }


    public BuyServiceAdapter(Context context, List<GetCurrentUserDevice.ServiceCard> mBuyServiceList) {
        this.mContext = context;
        this.mBuyServiceList = mBuyServiceList;
    }

    public void setData(List<GetCurrentUserDevice.ServiceCard> mBuyServiceList) {
        this.mBuyServiceList = mBuyServiceList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list can arrive through setData or the second constructor, and it counts as zero
        // rows.
        if (mBuyServiceList != null) {
            return mBuyServiceList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (mBuyServiceList != null) {
            return mBuyServiceList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the row layout's root layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_buy_service, null);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.tv_valid = (TextView) convertView.findViewById(R.id.tv_valid);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GetCurrentUserDevice.ServiceCard serviceCart = mBuyServiceList.get(position);
        holder.tv_number.setText(String.format(mContext.getString(R.string.buy_times), serviceCart.amount));
        // An active_period of exactly "0" shows the long-validity text; any other value is put
        // into the buy_service_valid format.
        if ("0".equals(serviceCart.active_period)) {
            holder.tv_valid.setText(R.string.buy_service_long_valid);
        } else {
            holder.tv_valid.setText(String.format(mContext.getString(R.string.buy_service_valid), serviceCart.active_period));
        }
        String currencyForm = serviceCart.currency_code;
        // The currency code picks the price prefix. "USD" and "EUP" each have their own symbol,
        // and any other code falls back to the ￥ sign.
        switch (currencyForm) {
            case "USD":
                holder.tv_price.setText("$" + serviceCart.price);
                break;
            case "EUP":
                holder.tv_price.setText("€" + serviceCart.price);
                break;
            default:
                holder.tv_price.setText("￥" + serviceCart.price);
                break;
        }
        // onClick finds the card through this tag, so the tag is rewritten on every bind because
        // recycled rows change position.
        holder.iv_select.setTag(position);
        // performClick calls onClick at once, which sets selectCard, so this auto-selection fires
        // only the first time row 0 is bound.
        if (selectCard == null && position == 0) {
            convertView.performClick();
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (lastImageView != null) {
            lastImageView.setVisibility(View.INVISIBLE);
        }
        // The Integer tag is unboxed here, so getView must have tagged this row's image before any
        // click.
        selectCard = mBuyServiceList.get((int) holder.iv_select.getTag());
        holder.iv_select.setVisibility(View.VISIBLE);
        lastImageView = holder.iv_select;
    }

    public class ViewHolder {
        TextView tv_number;
        TextView tv_valid;
        TextView tv_price;
        ImageView iv_select;
    }
}
