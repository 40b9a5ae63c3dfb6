/*
 * Carries a message type code plus an optional time and progress value. Each setter returns the
 * same object, so an update can be built in one expression, as in new
 * MessageEvent(PROGRESS).setProgress(40). Fields left unset stay at zero. getMessage returns the
 * type code, not a text.
 */
package com.calnenex.snapecg.user.domain.event;

public class MessageEvent {

    public static final int SHOW_PROGRESS_BAR = 1;
    public static final int DISMISS_PROGRESS_BAR = 2;
    public static final int PROGRESS = 3; //进度条

    private int messageType;
    private long time;
    private int progress;

    public MessageEvent(int messageType) {
        this.messageType = messageType;
    }

    public int getMessage() {
        return messageType;
    }

    public MessageEvent setMessage(int messageType) {
        this.messageType = messageType;
        return this;
    }

    public long getTime() {
        return time;
    }

    public MessageEvent setTime(long time) {
        this.time = time;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public MessageEvent setProgress(int progress) {
        this.progress = progress;
        return this;
    }
}
