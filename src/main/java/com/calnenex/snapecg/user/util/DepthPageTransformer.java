package com.calnenex.snapecg.user.util;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.b.a_2;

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
            a_2.a(view, 0);

        } else if (position <= 0) { // [-1,0]

            a_2.a(view, 1);
            view.setVisibility(View.VISIBLE);
            a_2.i(view, 0);
            a_2.g(view, 1);
            a_2.h(view, 1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            a_2.a(view, 1 - position);
            view.setVisibility(View.VISIBLE);

            // Counteract the default swipe
            a_2.i(view, pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            a_2.g(view, scaleFactor);
            a_2.h(view, scaleFactor);

            if (position == 1)
                view.setVisibility(View.GONE);

        } else {
            a_2.a(view, 0);
        }
    }

}
