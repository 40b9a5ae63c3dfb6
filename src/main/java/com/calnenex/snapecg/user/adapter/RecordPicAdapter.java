/*
 * Lists image addresses as rows of item_record_pic, each showing the image loaded through
 * GlideUtil and a label for its minute range.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.util.GlideUtil;

public class RecordPicAdapter extends EcgBaseAdapter<String, RecordPicAdapter.ViewHolder> {
    private Context context;

    public RecordPicAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_record_pic;
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View convertView, ViewHolder holder, int position, String item) {
        // The label treats each image as one minute: position 0 reads "0-1" followed by the
        // unit_minutes text, and position 3 reads "3-4".
        holder.dataTime.setText(position + "-" + (position + 1) + EcgApplication.getStringById(R.string.unit_minutes));
        GlideUtil.loadImage(context, item, holder.recordPicItemImage);

    }

    static class ViewHolder extends EcgViewHoler {
        @Bind(R.id.record_pic_item_image)
        ImageView recordPicItemImage;
        @Bind(R.id.data_time)
        TextView dataTime;
    }
}
