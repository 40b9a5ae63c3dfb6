package com.calnenex.param.ecg;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Previous/next mark navigator of a record browser. The reader reports, for the current view, the
 * last mark before it and then the first mark after it through onEvent ((null, -1) for a side
 * without one); a tap on the left half of the bounds selects the previous mark, on the right half
 * the next one.
 */
public class EventCallback {
    public static final int HIT_NONE = 0;
    public static final int HIT_PREVIOUS = 1;
    public static final int HIT_NEXT = 2;

    /**
     * Receives the jump to a mark chosen with getPrevious().jump() or getNext().jump().
     */
    public interface JumpListener {
        void onJump(EcgMarkEvent mark);
    }

    /**
     * One side of the navigator.
     */
    public class Item {
        EcgMarkEvent mark;
        long index = -1;

        public void jump() {
            // The listener is read once, so the null check and the call use the same listener.
            JumpListener l = jumpListener;
            if (l != null && mark != null) {
                l.onJump(mark);
            }
        }
    }

    private final Item previous = new Item();
    private final Item next = new Item();
    private final Rect bounds = new Rect();
    private int markCount;
    private long fileStartTime;
    private float sampleRate;
    private JumpListener jumpListener;
    /**
     * Number of onEvent calls since the last pair; even = the next call is the previous mark.
     */
    private int calls = 0;

    public void init(int markCount, long fileStartTime, float sampleRate) {
        this.markCount = markCount;
        this.fileStartTime = fileStartTime;
        this.sampleRate = sampleRate;
        previous.mark = null;
        previous.index = -1;
        next.mark = null;
        next.index = -1;
        // Starting from zero makes the next onEvent fill the previous side.
        calls = 0;
    }

    public void setup(int markCount, long fileStartTime, float sampleRate) {
        init(markCount, fileStartTime, sampleRate);
    }

    public void setJumpListener(JumpListener listener) {
        this.jumpListener = listener;
    }

    public void setBounds(Rect rect) {
        // The values are copied, so later changes to the caller's Rect do not move the hit area.
        synchronized (bounds) {
            bounds.set(rect);
        }
    }

    public synchronized void onEvent(EcgMarkEvent mark, long index) {
        // Sides alternate by call count. The reader must report exactly two marks per view,
        // previous first, or the sides swap.
        Item item = (calls % 2 == 0) ? previous : next;
        item.mark = mark;
        item.index = index;
        calls++;
    }

    public synchronized EcgMarkEvent getPreviousMark() {
        return previous.mark;
    }

    public synchronized EcgMarkEvent getNextMark() {
        return next.mark;
    }

    public Item getPrevious() {
        return previous;
    }

    public Item getNext() {
        return next;
    }

    public int hitTest(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The lock order is bounds, then this (taken by getPreviousMark). Other code taking both
        // locks must keep that order.
        synchronized (bounds) {
            if (!bounds.contains(x, y)) {
                return HIT_NONE;
            }
            // A tap exactly on centerX counts as the right half.
            if (x < bounds.centerX()) {
                return getPreviousMark() != null ? HIT_PREVIOUS : HIT_NONE;
            }
        }
        return getNextMark() != null ? HIT_NEXT : HIT_NONE;
    }
}
