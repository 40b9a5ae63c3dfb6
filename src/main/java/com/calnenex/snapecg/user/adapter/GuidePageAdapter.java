/*
 * Pages through guide images, one ImageView per drawable id. instantiateItem creates each page and
 * destroyItem removes it. Each page object is the view itself, so isViewFromObject compares by
 * identity. Only the last page gets the listener from setOnLastViewClick.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnenex.snapecg.user.util.GlideUtil;

public class GuidePageAdapter extends PagerAdapter {

    private final Context context;
    private int[] images;
    private View.OnClickListener clickListener;


    public GuidePageAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null image array yields zero pages.
        return images == null ? 0 : images.length;
    }

    /**
     * The listener is attached only when the last page is instantiated, so set it before that page
     * is created.
     */
    public void setOnLastViewClick(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView guideImage = new ImageView(context);
        guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideUtil.loadImage(context, images[position], guideImage);

        // With 3 images, position 2 is the last page because 2 + 1 == 3, and only that page
        // becomes clickable.
        if (position + 1 == images.length && clickListener != null)
            guideImage.setOnClickListener(clickListener);
        container.addView(guideImage);
        return guideImage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
