package com.calnenex.snapecg.user.util;

import android.content.Context;

import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class MyGlideModule implements a {
    @Override
    public void a(Context context, com.bumptech.glide.m builder) {
        builder.a(DecodeFormat.PREFER_ARGB_8888); // Prefer higher quality images
            // ARGB_8888 uses twice the RAM as RGB_565.
    }

    @Override
    public void a(Context context, com.bumptech.glide.l registry) {
    }
}
