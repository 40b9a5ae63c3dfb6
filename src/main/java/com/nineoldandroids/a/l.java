package com.nineoldandroids.a;

import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

/**
 * 属性动画：改变目标对象的一个属性（由 android.animation.ObjectAnimator 完成）
 */
public class l extends a {
    final ObjectAnimator animator;

    private l(ObjectAnimator animator) {
        this.animator = animator;
        animator.addListener(new ListenerBridge(this));
    }

    /**
     * 创建在 values 之间改变 target 的 float 属性 propertyName 的动画
     */
    public static l a(Object target, String propertyName, float... values) {
        return new l(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /**
     * 设置重复次数
     */
    public void a(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    /**
     * 设置时长
     */
    public l a_(long duration) {
        animator.setDuration(duration);
        return this;
    }

    @Override
    public void a() {
        animator.start();
    }

    @Override
    public void b() {
        animator.cancel();
    }

    @Override
    public void a(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    @Override
    public long d() {
        return animator.getStartDelay();
    }

    @Override
    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public boolean f() {
        return animator.isRunning();
    }

    @Override
    public a b(long duration) {
        return a_(duration);
    }

    @Override
    public long e() {
        return animator.getDuration();
    }
}
