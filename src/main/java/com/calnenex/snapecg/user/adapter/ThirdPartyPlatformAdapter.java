/*
 * Lists linked third-party platforms as rows of item_third_party_plaform, each with a name, a
 * circle-cropped icon loaded by Glide and an unbind button. The button shows only for items whose
 * isCanUnbind is true, and tapping it hands that item to the ThirdPartyPlatformListener given to
 * the constructor.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.ThirdPartyPlatform;
import com.calnenex.snapecg.user.util.transform.CircleCropTransformation;

public class ThirdPartyPlatformAdapter extends EcgBaseAdapter<ThirdPartyPlatform, ThirdPartyPlatformAdapter.ViewHolder> {
    /**
     * Called with the row's item when its unbind button is tapped.
     */
    ThirdPartyPlatformListener thirdPartyPlatformListener;

    public ThirdPartyPlatformAdapter(Context context, ThirdPartyPlatformListener thirdPartyPlatformListener) {
        super(context);
        this.thirdPartyPlatformListener = thirdPartyPlatformListener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_third_party_plaform;
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View convertView, ViewHolder holder, int position, final ThirdPartyPlatform item) {
        holder.thirdPartyName.setText(item.plat_name);
        // Hiding first resets a row view that may be reused: one bound earlier to an unbindable
        // platform would otherwise keep a visible button.
        holder.thirdPartyUnbind.setVisibility(View.GONE);
        if (item.isCanUnbind()) {
            holder.thirdPartyUnbind.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so a reused button always reports the item it
            // now shows.
            holder.thirdPartyUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thirdPartyPlatformListener.clickThirdPartyPlatform(item);
                }
            });
        }
        // Load the platform icon into the holder's image view
        Glide.with(mContext)
                .load(item.plat_image).placeholder(R.drawable.xsl_image)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(mContext)})
                .crossFade(200)
                .into(holder.thirdPartyIc);
    }

    static class ViewHolder extends EcgViewHoler {
        @Bind(R.id.third_party_ic)
        ImageView thirdPartyIc;
        @Bind(R.id.third_party_name)
        TextView thirdPartyName;
        @Bind(R.id.third_party_unbind)
        Button thirdPartyUnbind;
    }

    /**
     * clickThirdPartyPlatform is fired only from the unbind button, which is visible only for
     * items whose isCanUnbind is true.
     */
    public interface ThirdPartyPlatformListener {
        void clickThirdPartyPlatform(ThirdPartyPlatform item);
    }
}
