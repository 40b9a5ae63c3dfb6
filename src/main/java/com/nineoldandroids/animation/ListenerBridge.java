/*
 * Relays each platform animator callback to the listeners registered on the owning wrapper
 * Animator. It passes the wrapper, not the platform animator, as the source. A fresh copy of the
 * listener list is taken for every event.
 */
package com.nineoldandroids.animation;

import java.util.ArrayList;

/**
 * 把 android.animation 动画的事件转给包装动画 Animator 上注册的 AnimatorListener
 */
final class ListenerBridge implements android.animation.Animator.AnimatorListener {
    private final Animator owner;

    ListenerBridge(Animator owner) {
        this.owner = owner;
    }

    private ArrayList<Animator.AnimatorListener> listeners() {
        ArrayList<Animator.AnimatorListener> listeners = owner.getListeners();
        // Looping over a copy means a listener that adds or removes listeners during a callback
        // does not change the current loop; a null list gives an empty copy and no calls.
        return listeners == null ? new ArrayList<Animator.AnimatorListener>() : new ArrayList<Animator.AnimatorListener>(listeners);
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation) {
        for (Animator.AnimatorListener listener : listeners()) {
            listener.onAnimationStart(owner);
        }
    }

    @Override
    public void onAnimationEnd(android.animation.Animator animation) {
        for (Animator.AnimatorListener listener : listeners()) {
            listener.onAnimationEnd(owner);
        }
    }

    @Override
    public void onAnimationCancel(android.animation.Animator animation) {
        for (Animator.AnimatorListener listener : listeners()) {
            listener.onAnimationCancel(owner);
        }
    }

    @Override
    public void onAnimationRepeat(android.animation.Animator animation) {
        for (Animator.AnimatorListener listener : listeners()) {
            listener.onAnimationRepeat(owner);
        }
    }
}
