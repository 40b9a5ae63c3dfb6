/*
 * Wraps the Glide requests used for images. The loadAvatar overloads load a file or URL with a
 * fixed placeholder and error drawable, a CircleCropTransformation and a 200 ms cross-fade. The
 * loadImage overloads load a URL or drawable resource with only the cross-fade. Overloads differ
 * only in whether the request is bound to an Activity, Fragment or Context through Glide.with, and
 * in the source type.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.util.transform.CircleCropTransformation;

import java.io.File;

/**
 * Glide图片加载工具类
 */
public class GlideUtil {

    /**
     * The same drawable serves as the placeholder while loading and as the fallback when the load
     * fails, so a failed avatar looks like the loading state.
     */
    public static void loadAvatar(Activity activity, File file, ImageView imageView) {
        Glide.with(activity)
                .load(file)
                .placeholder(R.drawable.morentouxiang)
                .error(R.drawable.morentouxiang)
                .transform(new CircleCropTransformation(activity))
                .crossFade(200)
                .into(imageView);
    }

    public static void loadAvatar(Activity activity, String url, ImageView imageView) {
        Glide.with(activity)
                .load(url)
                .placeholder(R.drawable.morentouxiang)
                .error(R.drawable.morentouxiang)
                .transform(new CircleCropTransformation(activity))
                .crossFade(200)
                .into(imageView);
    }

    /**
     * The fragment's context builds the transformation, while Glide.with(fragment) ties the
     * request to the fragment's lifecycle.
     */
    public static void loadAvatar(Fragment fragment, File file, ImageView imageView) {
        Glide.with(fragment)
                .load(file)
                .placeholder(R.drawable.morentouxiang)
                .error(R.drawable.morentouxiang)
                .transform(new CircleCropTransformation(fragment.getContext()))
                .crossFade(200)
                .into(imageView);
    }

    public static void loadAvatar(Fragment fragment, String url, ImageView imageView) {
        Glide.with(fragment)
                .load(url)
                .placeholder(R.drawable.morentouxiang)
                .error(R.drawable.morentouxiang)
                .transform(new CircleCropTransformation(fragment.getContext()))
                .crossFade(200)
                .into(imageView);
    }

    /**
     * Takes any Context; that same context both starts the request and builds the transformation.
     */
    public static void loadAvatar(Context context, File file, ImageView imageView) {
        Glide.with(context)
                .load(file)
                .placeholder(R.drawable.morentouxiang)
                .error(R.drawable.morentouxiang)
                .transform(new CircleCropTransformation(context))
                .crossFade(200)
                .into(imageView);
    }

    public static void loadAvatar(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.morentouxiang)
                .error(R.drawable.morentouxiang)
                .transform(new CircleCropTransformation(context))
                .crossFade(200)
                .into(imageView);
    }

    /**
     * Loads with no placeholder, error drawable or transformation; only the 200 ms cross-fade is
     * applied.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .crossFade(200)
                .into(imageView);
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        // Boxing with Integer.valueOf selects Glide's load(Integer) overload, which treats the
        // value as a resource id.
        Glide.with(context)
                .load(Integer.valueOf(resId))
                .crossFade(200)
                .into(imageView);
    }

    public static void loadImage(Fragment fragment, int resId, ImageView imageView) {
        Glide.with(fragment)
                .load(Integer.valueOf(resId))
                .crossFade(200)
                .into(imageView);
    }

    /**
     * 按原图磁盘缓存策略加载资源图片
     */
    public static void loadImageDiskCacheSource(Fragment fragment, int resId, ImageView imageView) {
        // asBitmap decodes to a still bitmap, dontAnimate drops the cross-fade used elsewhere, and
        // DiskCacheStrategy.SOURCE keeps the undecoded source data in the disk cache rather than
        // transformed results.
        Glide.with(fragment)
                .load(Integer.valueOf(resId))
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

}
