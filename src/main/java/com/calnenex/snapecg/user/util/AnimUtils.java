package com.calnenex.snapecg.user.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.nineoldandroids.a.d;
import com.nineoldandroids.a.l;

public class AnimUtils {

    public static void startRotation(View parentView,int animTime,int startAngle,int endAngle) {

        // Pivots at 0.5 of the view's own width and height, so it spins about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(startAngle,endAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(animTime);
        rotateAnimation.setFillAfter(true);   //设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
        // Repeat count 100 means 101 plays in total, each animTime ms long, after which the
        // rotation stops.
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
    public static d createBounceAnimator(Context mContext, View parentView,
                                          int duration, float dx, float dy) {
        l animator1 = l.a(parentView, "scaleX", 2,
                1, 2);
        l animator2 = l.a(parentView, "scaleY", 2,
                1, 2);
        l animator3 = l.a(parentView, "scaleY", 2,
                1);
        l animator4 = l.a(parentView, "scaleX", 2, 1);

        l animator5 = l.a(parentView, "translationX", dx);
        l animator6 = l.a(parentView, "translationY", -dy);

        d animatorSet = new d();
        animatorSet.a(new LinearInterpolator());
        animatorSet.a(animator1).a(animator2);
        animatorSet.a(animator5).a(animator6).a(animator4).a(animator3)
                .c(animator2);

        animator1.a(1);
        animator2.a(1);
        animator5.a(1);
        animator6.a(1);
        animator3.a(1);
        animator4.a(1);
        animatorSet.c(duration);

        animatorSet.a();
        return animatorSet;
    }

    /**
     * 平移动画
     *
     * @param parentView
     * @param dy
     */
    public static l createTranslationYAnimator(View parentView, int duration, int dy) {
        l animator6 = l.a(parentView, "translationY", dy);
        animator6.a_(duration);
        animator6.a();

        return animator6;
    }

}
