/*
 * Wraps an android.animation.AnimatorSet behind this package's Animator type, and each call
 * forwards to the wrapped set. A ListenerBridge registered at construction reports the set's
 * events to the listeners on this wrapper. play returns a Builder over the platform builder. Its
 * with and after methods take this package's ObjectAnimator and pass on the platform animator
 * inside it.
 */
package com.nineoldandroids.animation;

import android.view.animation.Interpolator;

/**
 * 动画组：play(ObjectAnimator) 开始编排一个动画，返回的 Builder 指定同时（with）或之后（after）播放的动画
 * （由 android.animation.AnimatorSet 完成）
 */
public class AnimatorSet extends Animator {
    private final android.animation.AnimatorSet set = new android.animation.AnimatorSet();

    public AnimatorSet() {
        // Events are reported with this wrapper as their source, not the platform set.
        set.addListener(new ListenerBridge(this));
    }

    /**
     * 编排 anim 的播放顺序
     */
    public Builder play(ObjectAnimator anim) {
        // Reads anim's platform animator directly, so only this package's ObjectAnimator can be
        // scheduled.
        return new Builder(set.play(anim.animator));
    }

    /**
     * 设置所有子动画的时长
     */
    public AnimatorSet setDuration(long duration) {
        set.setDuration(duration);
        return this;
    }

    @Override
    public void start() {
        set.start();
    }

    @Override
    public void cancel() {
        set.cancel();
    }

    @Override
    public void setStartDelay(long startDelay) {
        set.setStartDelay(startDelay);
    }

    @Override
    public long getStartDelay() {
        return set.getStartDelay();
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        set.setInterpolator(interpolator);
    }

    @Override
    public boolean isRunning() {
        return set.isRunning();
    }

    @Override
    public long getDuration() {
        return set.getDuration();
    }

    /**
     * 编排一个动画与其他动画的先后
     */
    public static class Builder {
        private final android.animation.AnimatorSet.Builder builder;

        Builder(android.animation.AnimatorSet.Builder builder) {
            this.builder = builder;
        }

        /**
         * 与 anim 同时播放
         */
        public Builder with(ObjectAnimator anim) {
            builder.with(anim.animator);
            return this;
        }

        /**
         * 在 anim 结束之后播放
         */
        public Builder after(ObjectAnimator anim) {
            builder.after(anim.animator);
            return this;
        }
    }
}
