package com.nineoldandroids.a;

/**
 * 动画监听适配器：AnimatorListener 的空实现，只需覆盖关心的方法
 */
public abstract class c implements a.AnimatorListener {

    @Override
    public void onAnimationStart(a animation) {
    }

    @Override
    public void onAnimationEnd(a animation) {
    }

    @Override
    public void onAnimationCancel(a animation) {
    }

    @Override
    public void onAnimationRepeat(a animation) {
    }
}
