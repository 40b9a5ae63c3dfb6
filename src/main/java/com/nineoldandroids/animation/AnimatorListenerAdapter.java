/*
 * Gives empty bodies for all four AnimatorListener callbacks, so subclasses override only the
 * events they need.
 */
package com.nineoldandroids.animation;

/**
 * 动画监听适配器：AnimatorListener 的空实现，只需覆盖关心的方法
 */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
