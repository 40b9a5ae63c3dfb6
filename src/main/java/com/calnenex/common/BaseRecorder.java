/*
 * Abstract base for device recorders: it stores a StateListener, a CombinedListener data source
 * and a Handler handed in through setters for subclasses to use, and declares the device queries
 * and controls each subclass implements. Its constructor pushes a fixed set of codes and levels
 * through the three abstract configure methods, and notifyStart and notifyStop forward to the
 * listener only when one has been set.
 */
package com.calnenex.common;

import android.os.Handler;

import com.calnenex.common.buffer.Callbacks.CombinedListener;

/**
 * Base class for recorders.
 */

public abstract class BaseRecorder implements Toggleable {
    /**
     * CODE_SIGNAL_BASE and CODE_SOURCE_BASE share the value 100000.
     */
    public static final int CODE_DEVICE_BASE = 200000;
    public static final int CODE_STATE_BASE = 400000;
    public static final int CODE_SIGNAL_BASE = 100000;
    public static final int CODE_OTHER_BASE = 500000;
    public static final int CODE_SOURCE_BASE = 100000;
    public static final int CODE_CONNECT_FAILED = 1004;
    public static final int CODE_TIMEOUT = 1002;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int CODE_CONFIG_DONE = 1001;
    public static final
    int MODE_FOUR = 4;
    public static final
    int LEVEL_THREE = 3;
    public static final
    int LEVEL_TWO = 2;
    public static final
    int LEVEL_ONE = 1;

    public static final
    int LEVEL_NONE = 0;

    public static final int CODE_START_DONE = 1003;
    public static final int LEVEL_DEFAULT = LEVEL_ONE;


    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    private StateListener listener;

    /**
     * Operating state.
     */
    protected int state;

    public int getState() {
        return state;
    }

    /**
     * These calls dispatch to the subclass overrides before the subclass's field initializers and
     * constructor body run, so those overrides see its fields at their default values. With these
     * constants, configure gets (1002, 1, 2), configureFull gets 1001 as timeoutCode and 4, 3, 2,
     * 1 as the remaining codes, and configureDefault gets (1003, 0, 1).
     */
    public BaseRecorder() {
        this.configure(CODE_TIMEOUT, MODE_ONE, MODE_TWO);
        this.configureFull(CODE_CONFIG_DONE, MODE_FOUR, MODE_THREE, MODE_TWO, MODE_ONE);
        this.configureDefault(CODE_START_DONE, LEVEL_NONE, LEVEL_DEFAULT);
    }

    protected CombinedListener dataSource;

    public void setDataSource(CombinedListener dataSource) {
        this.dataSource = dataSource;
    }

    protected Handler handler;
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void notifyStart() {
        if (listener != null)
            listener.onStart();
    }
    public void notifyStop() {
        if (listener != null)
            listener.onStop();
    }
    public abstract boolean isReady();
    public abstract String getVersion();
    public abstract String getModel();

    public abstract String getSerial();

    public abstract int readInt(String name);

    abstract public float readFloat(int name);
    public abstract boolean isConnected();
    public abstract void resetProcessor();
    public abstract void stop();
    public abstract void setEnabled(int options, boolean enabled);
    public abstract void configure(int type, int dataLevel, int sourceLevel);
    public abstract void configureFull(int timeoutCode, int failedCode,
                                int reachableCode, int sufficientCode,
                                int completeCode);
    public abstract void configureDefault(int startCode, int level1Responsive, int level2Responsive);
    public abstract String getDeviceId();
    public abstract boolean isRecording();
    public abstract long getTimestamp();
}
