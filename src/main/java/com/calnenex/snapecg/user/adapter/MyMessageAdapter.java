/*
 * Shows message entries as rows with an image, a title, a body line and a right-hand status line.
 * EcgBaseAdapter takes the holder, layout and per-row binding from the three overrides.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.mine.myMessage.MyMessage;
import com.calnenex.snapecg.user.util.GlideUtil;

/**
 * Lists MyMessage entries (the message center): title, text, right-hand note and image.
 */
public class MyMessageAdapter extends EcgBaseAdapter<MyMessage, MyMessageAdapter.ViewHolder> {

    public MyMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View convertView, ViewHolder holder, int position, MyMessage data) {
        // The title, bottom description and right description go straight into the three text
        // views, with no empty check.
        holder.tvName.setText(data.msg_title);
        holder.tvContent.setText(data.msg_bottom_describe);
        holder.tvStatus.setText(data.msg_right_describe);
        // The message image is loaded into the avatar slot through the same GlideUtil call the
        // doctor list uses.
        GlideUtil.loadAvatar(mContext,data.msg_image,holder.ivAvatar);
    }

    @Override
    public int getLayoutResId() {
        // This layout is shared with friend requests, and it must provide all four ids the binder
        // requires.
        return R.layout.list_friend_requests;
    }


    static class ViewHolder extends EcgViewHoler {
        @Bind(R.id.iv_avatar) ImageView ivAvatar;
        @Bind(R.id.tv_name) TextView tvName;
        @Bind(R.id.tv_content) TextView tvContent;
        @Bind(R.id.tv_status) TextView tvStatus;
    }
}
