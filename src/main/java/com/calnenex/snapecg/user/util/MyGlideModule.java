package com.calnenex.snapecg.user.util;

import android.content.Context;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Sets one global decode format for Glide.
 */
public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888); // Prefer higher quality images
            // ARGB_8888 uses twice the RAM as RGB_565.
    }

    /**
     * No custom components are registered, so Glide's defaults apply.
     */
    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide registry) {
    }
}
