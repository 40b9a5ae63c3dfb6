package com.nineoldandroids.a;

import java.util.ArrayList;

/**
 * 把 android.animation 动画的事件转给包装动画 a 上注册的 AnimatorListener
 */
final class ListenerBridge implements android.animation.Animator.AnimatorListener {
    private final a owner;

    ListenerBridge(a owner) {
        this.owner = owner;
    }

    private ArrayList<a.AnimatorListener> listeners() {
        ArrayList<a.AnimatorListener> listeners = owner.getListeners();
        return listeners == null ? new ArrayList<a.AnimatorListener>() : new ArrayList<a.AnimatorListener>(listeners);
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation) {
        for (a.AnimatorListener listener : listeners()) {
            listener.onAnimationStart(owner);
        }
    }

    @Override
    public void onAnimationEnd(android.animation.Animator animation) {
        for (a.AnimatorListener listener : listeners()) {
            listener.onAnimationEnd(owner);
        }
    }

    @Override
    public void onAnimationCancel(android.animation.Animator animation) {
        for (a.AnimatorListener listener : listeners()) {
            listener.onAnimationCancel(owner);
        }
    }

    @Override
    public void onAnimationRepeat(android.animation.Animator animation) {
        for (a.AnimatorListener listener : listeners()) {
            listener.onAnimationRepeat(owner);
        }
    }
}
