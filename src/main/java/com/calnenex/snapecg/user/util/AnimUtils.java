/*
 * Starts animations on a view right away, and the two property-animation helpers return their
 * animator so callers can cancel it or add listeners. Rotation uses the framework view animation,
 * while scaling and translation use nineoldandroids property animators, which change the view's
 * scale and translation properties themselves.
 */
package com.calnenex.snapecg.user.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimUtils {

    /**
     * Rotates about the view's centre (0.5 of its own width and height); angles are in degrees and
     * animTime is in milliseconds.
     */
    public static void startRotation(View parentView,int animTime,int startAngle,int endAngle) {

        RotateAnimation rotateAnimation = new RotateAnimation(startAngle,endAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(animTime);
        rotateAnimation.setFillAfter(true);   //设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
        // 100 repeats mean 101 passes, each restarting from startAngle; afterwards fillAfter holds
        // the view at endAngle.
        rotateAnimation.setRepeatCount(100);
        parentView.startAnimation(rotateAnimation);
    }

    /**
     * 创建缩放并平移的动画
     *
     * @param mContext
     *            上下文
     * @param parentView
     *            目标视图
     * @param duration
     *            时长
     * @param dx
     *            x轴偏移
     * @param dy
     *            y轴偏移
     */
    public static AnimatorSet createBounceAnimator(Context mContext, View parentView,
                                          int duration, float dx, float dy) {
        // Animators 1 and 2 scale both axes from 2 down to 1 and back to 2; animators 3 and 4
        // shrink them from 2 to 1.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(parentView, "scaleX", 2,
                1, 2);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(parentView, "scaleY", 2,
                1, 2);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(parentView, "scaleY", 2,
                1);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(parentView, "scaleX", 2, 1);

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(parentView, "translationX", dx);
        // Single-value translations start from the view's current value; Y is negated so a
        // positive dy moves the view up, since screen y grows downward.
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(parentView, "translationY", -dy);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator1).with(animator2);
        // The second group starts only when animator2 ends, including its repeat.
        animatorSet.play(animator5).with(animator6).with(animator4).with(animator3)
                .after(animator2);

        animator1.setRepeatCount(1);
        animator2.setRepeatCount(1);
        animator5.setRepeatCount(1);
        animator6.setRepeatCount(1);
        animator3.setRepeatCount(1);
        animator4.setRepeatCount(1);
        // The set's duration applies to every child and each child repeats once, so each phase
        // lasts 2 × duration and the whole run about 4 × duration, so 1,000 ms gives roughly 4
        // seconds.
        animatorSet.setDuration(duration);

        animatorSet.start();
        return animatorSet;
    }

    /**
     * 平移动画
     *
     * @param parentView
     * @param dy
     */
    public static ObjectAnimator createTranslationYAnimator(View parentView, int duration, int dy) {
        // Animates translationY from its current value to dy, a pixel offset from the laid-out
        // position.
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(parentView, "translationY", dy);
        animator6.setDuration(duration);
        animator6.start();

        return animator6;
    }

}
