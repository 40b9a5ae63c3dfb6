/*
 * Lists fibrillation intervals, one row per RecordFibrillations entry. Each row shows an interval
 * label counted from 1 and the start and end times formatted as HH:mm:ss. getView reuses rows
 * through a tag-held ViewHolder and passes the entry to setData. setData reads the entry's first
 * two info records as start and end.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.domain.RecordFibrillations;
import com.calnenex.snapecg.user.util.DateUtil;

import java.util.ArrayList;

public class FibrillationAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<RecordFibrillations> recordFibrillations = new ArrayList<>();

    public FibrillationAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public FibrillationAdapter(Context mContext, ArrayList<RecordFibrillations> recordFibrillations) {
        this.mContext = mContext;
        this.recordFibrillations = recordFibrillations;
    }

    /**
     * Despite its name, this replaces the list by reference instead of appending to it, then asks
     * the view to redraw.
     */
    public void addData(ArrayList<RecordFibrillations> recordFibrillations) {
        this.recordFibrillations = recordFibrillations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recordFibrillations.size();
    }

    @Override
    public Object getItem(int i) {
        return recordFibrillations.get(i);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fibrillation_interval, null);
            holder.tvInterval = (TextView) convertView.findViewById(R.id.tv_interval);
            holder.tvTimeStart = (TextView) convertView.findViewById(R.id.tv_time_start);
            holder.tvTimeEnd = (TextView) convertView.findViewById(R.id.tv_time_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setData(holder, recordFibrillations.get(position),position);
        return convertView;
    }

    private void setData(ViewHolder holder, RecordFibrillations recordFibrillations, int position) {
        // Labels count from 1: position 0 shows the interval string followed by " 1", and position
        // 4 shows it followed by " 5".
        holder.tvInterval.setText(EcgApplication.getStringById(R.string.interval)+" "+(position+1));
        // Each entry needs at least two info records: index 0 gives the start time and index 1
        // gives the end time.
        holder.tvTimeStart.setText(DateUtil.parseToFormat(recordFibrillations.getRecordFibrillationInfos().get(0).getOccurrenceTime(),"HH:mm:ss"));
        holder.tvTimeEnd.setText(DateUtil.parseToFormat(recordFibrillations.getRecordFibrillationInfos().get(1).getOccurrenceTime(),"HH:mm:ss"));
    }

    public class ViewHolder {
        TextView tvInterval;
        TextView tvTimeStart;
        TextView tvTimeEnd;
    }
}
