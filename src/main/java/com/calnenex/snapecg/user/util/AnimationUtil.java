package com.calnenex.snapecg.user.util;

import android.content.Context;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * Animations of the collect screen's tips.
 */
public class AnimationUtil {

    /**
     * The scale-and-move tip animation; the same one as AnimUtils.createBounceAnimator.
     */
    public static AnimatorSet createTipAnimator(Context context, View view, int duration, float dx, float dy) {
        // Delegates entirely, so any change to createBounceAnimator changes this tip too.
        return AnimUtils.createBounceAnimator(context, view, duration, dx, dy);
    }
}
