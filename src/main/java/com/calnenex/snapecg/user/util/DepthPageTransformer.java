/*
 * Animates pager pages so the page on the left slides with the swipe while the page on the right
 * is held in place, fading and shrinking underneath it.
 */
package com.calnenex.snapecg.user.util;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * @ClassName: DepthPageTransformer
 * @Description: 动画处理，效果，向左滑动时最上层向左平滑移出， 下面一层自动填充,向右亦然
 */

public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            ViewHelper.setAlpha(view, 0);

        } else if (position <= 0) { // [-1,0]

            // Pages from -1 to 0 are fully reset because the same view may still carry the alpha,
            // scale, offset or GONE it got while it sat in (0,1].
            ViewHelper.setAlpha(view, 1);
            view.setVisibility(View.VISIBLE);
            ViewHelper.setTranslationX(view, 0);
            ViewHelper.setScaleX(view, 1);
            ViewHelper.setScaleY(view, 1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            ViewHelper.setAlpha(view, 1 - position);
            view.setVisibility(View.VISIBLE);

            // Counteract the default swipe
            ViewHelper.setTranslationX(view, pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // At position 0.5 the page is shifted left by half its width, shown at alpha 0.5 and
            // scaled to 0.75 + 0.25 × 0.5 = 0.875.
            ViewHelper.setScaleX(view, scaleFactor);
            ViewHelper.setScaleY(view, scaleFactor);

            // A page exactly at 1 is hidden with GONE, and the [-1,0] branch makes it visible
            // again.
            if (position == 1)
                view.setVisibility(View.GONE);

        } else {
            ViewHelper.setAlpha(view, 0);
        }
    }

}
