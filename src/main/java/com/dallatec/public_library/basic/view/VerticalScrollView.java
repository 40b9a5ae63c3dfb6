/*
 * Narrows ScrollView's touch interception so that it takes over a gesture only when its own check
 * agrees and the gesture detector reports a scroll that is mostly vertical. Horizontal or
 * diagonal-leaning drags stay with the child views.
 */
package com.dallatec.public_library.basic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 过滤ListView和scrollview的接触事件
 */
public class VerticalScrollView extends ScrollView {
    //声明一个手势探测器
    private GestureDetector mGestureDetector;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    /**
     * 当拦截触摸事件到达此位置的时候，返回true，
     * 说明将onTouch拦截在此控件，进而执行此控件的onTouchEvent
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both checks must pass. Because && short-circuits, the detector only receives events for
        // which the ScrollView's own check already returned true.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    //手势探测器，探测在什么样的手势之下，让子类处理事件，还是父类处理事件
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: distanceY 12 and distanceX 5 returns true, so the parent intercepts. With
            // the values swapped, or when they are equal, it returns false.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            } else {
                return false;
            }

        }
    }
}
