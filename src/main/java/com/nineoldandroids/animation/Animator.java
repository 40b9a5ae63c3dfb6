package com.nineoldandroids.animation;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * This is the base of the wrappers here. It keeps the listener list, while subclasses forward
 * timing and playback to a platform animator.
 */
public abstract class Animator implements Cloneable {

    public abstract void setStartDelay(long startDelay);

    public abstract long getStartDelay();

    public abstract void setInterpolator(Interpolator interpolator);

    /**
     * The playback methods do nothing by default, so a subclass that does not override them
     * ignores the call.
     */
    public void start() {
    }

    ;

    public void cancel() {
    }

    ;

    public void end() {
    }

    public void setupStartValues() {
    }

    ;

    public void setupEndValues() {
    }

    ;

    /**
     * By default this gives the same answer as isRunning().
     */
    public boolean isStarted() {
        return isRunning();
    }

    public abstract boolean isRunning();

    public abstract Animator setDuration(long duration);

    public abstract long getDuration();

    /**
     * 将这个侦听器添加到该动画的AnimatorListeners中。
     *
     * @param listener the listener to be added to the current set of listeners
     */
    public void addListener(AnimatorListener listener) {
        // The list is created on first use. While no listener is registered the field is null, so
        // getListeners returns null rather than an empty list.
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        listeners.add(listener);
    }

    /**
     * 从该动画的AnimatorListeners集中删除指定侦听器。
     *
     * @param listener the listener to be removed from the current set of listeners
     */
    public void removeListener(AnimatorListener listener) {
        if (listeners == null) {
            return;
        }
        // Removes only the first matching entry. A listener added twice stays registered once.
        listeners.remove(listener);
        // Keeps the rule that the list is either null or non-empty.
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    /**
     * 获得添加到该动画的AnimatorListener对象集合。
     *
     * @return ArrayList<AnimatorListener> The set of listeners.
     */
    public ArrayList<AnimatorListener> getListeners() {
        // This returns the live list, not a copy, so changes made through it change registration.
        // ListenerBridge copies it before each dispatch.
        return listeners;
    }

    /**
     * 移除所有监听器
     */
    public void removeAllListeners() {
        // Clearing before dropping the reference also empties a list a caller got earlier from
        // getListeners.
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    /**
     * 复制动画，监听器列表复制为新的列表
     */
    @Override
    public Animator clone() {
        try {
            // This is a shallow copy. The listener list is rebuilt so adding or removing listeners
            // on the copy leaves the original unchanged. The listener objects themselves are
            // shared.
            final Animator anim = (Animator) super.clone();
            if (listeners != null) {
                final ArrayList<AnimatorListener> oldListeners = listeners;
                anim.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
            return anim;
        } catch (CloneNotSupportedException e) {

            // Cannot happen, because this class implements Cloneable.
            throw new AssertionError();
        }
    }

    /**
     * <p>An animation listener receives notifications from an animation.
     * Notifications indicate animation related events, such as the end or the
     * repetition of the animation.</p>
     */
    public static interface AnimatorListener {
        /**
         * <p>Notifies the start of the animation.</p>
         *
         * @param animation The started animation.
         */
        void onAnimationStart(Animator animation);

        /**
         *动画结束
         *
         * @param animation The animation which reached its end.
         */
        void onAnimationEnd(Animator animation);

        /**
         * 动画取消了
         *
         * @param animation The animation which was canceled.
         */
        void onAnimationCancel(Animator animation);

        /**
         * 动画重复
         *
         * @param animation The animation which was repeated.
         */
        void onAnimationRepeat(Animator animation);
    }

    /**
     * 动画监听器set
     */
    ArrayList<AnimatorListener> listeners = null;

    /**
     * This is ignored unless a subclass overrides it.
     */
    public void setTarget(Object target) {
    }

    ;

}
