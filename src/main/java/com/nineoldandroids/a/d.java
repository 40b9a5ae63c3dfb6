package com.nineoldandroids.a;

import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

/**
 * 动画组：a(l) 开始编排一个动画，返回的 Builder 指定同时（a）或之后（c）播放的动画
 * （由 android.animation.AnimatorSet 完成）
 */
public class d extends a {
    private final AnimatorSet set = new AnimatorSet();

    public d() {
        set.addListener(new ListenerBridge(this));
    }

    /**
     * 编排 anim 的播放顺序
     */
    public Builder a(l anim) {
        return new Builder(set.play(anim.animator));
    }

    /**
     * 添加监听
     */
    public void a(AnimatorListener listener) {
        addListener(listener);
    }

    /**
     * 设置所有子动画的时长
     */
    public d c(long duration) {
        set.setDuration(duration);
        return this;
    }

    @Override
    public void a() {
        set.start();
    }

    @Override
    public void b() {
        set.cancel();
    }

    @Override
    public void a(long startDelay) {
        set.setStartDelay(startDelay);
    }

    @Override
    public long d() {
        return set.getStartDelay();
    }

    @Override
    public void a(Interpolator interpolator) {
        set.setInterpolator(interpolator);
    }

    @Override
    public boolean f() {
        return set.isRunning();
    }

    @Override
    public a b(long duration) {
        return c(duration);
    }

    @Override
    public long e() {
        return set.getDuration();
    }

    /**
     * 编排一个动画与其他动画的先后
     */
    public static class Builder {
        private final AnimatorSet.Builder builder;

        Builder(AnimatorSet.Builder builder) {
            this.builder = builder;
        }

        /**
         * 与 anim 同时播放
         */
        public Builder a(l anim) {
            builder.with(anim.animator);
            return this;
        }

        /**
         * 在 anim 结束之后播放
         */
        public Builder c(l anim) {
            builder.after(anim.animator);
            return this;
        }
    }
}
