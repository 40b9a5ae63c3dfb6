/*
 * Wraps an android.animation.ObjectAnimator, created only through ofFloat, and forwards timing,
 * interpolation, start and cancel to it. The platform animator is package-visible so AnimatorSet
 * and its Builder can schedule it. A ListenerBridge attached in the constructor reports its events
 * to the listeners of this wrapper.
 */
package com.nineoldandroids.animation;

import android.view.animation.Interpolator;

/**
 * 属性动画：改变目标对象的一个属性（由 android.animation.ObjectAnimator 完成）
 */
public class ObjectAnimator extends Animator {
    final android.animation.ObjectAnimator animator;

    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        this.animator = animator;
        animator.addListener(new ListenerBridge(this));
    }

    /**
     * 创建在 values 之间改变 target 的 float 属性 propertyName 的动画
     */
    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        // values holds the keyframes; with a single value the platform takes the property's
        // current value as the start.
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /**
     * 设置重复次数
     */
    public void setRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    /**
     * 设置时长
     */
    public ObjectAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    @Override
    public long getStartDelay() {
        return animator.getStartDelay();
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }
}
