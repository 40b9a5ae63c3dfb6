/*
 * Passes the SDK's ECG parameter events on to a single, replaceable delegate on the main thread.
 * Each callback does nothing when no delegate is set. On the main thread it calls the delegate
 * directly; otherwise it wraps the call and hands it to postToMain, which runs it only if a
 * delegate is still set. There is no connection check, unlike DeviceDataForwarder, so events keep
 * flowing after a disconnect as long as a delegate exists.
 */
package com.calnenex.snapecg.user.ble;

import android.os.Looper;

import com.calnenex.param.ecg.EcgEventListener;
import com.calnenex.param.ecg.RecordInfo;

public class DeviceParamForwarder implements EcgEventListener {
    private static DeviceParamForwarder instance = null;

    private DeviceParamForwarder(){
    }

    /**
     * Created lazily. The second null check inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    protected static DeviceParamForwarder getInstance() {
        if (instance == null) {// 判断是否满足条件
            synchronized (DeviceParamForwarder.class) {// 同步锁，在类中保证唯一
                if (instance == null) {// 判断是否满足条件
                    instance = new DeviceParamForwarder();
                }
            }
        }
        return instance;
    }

    /**
     * Posted calls read this field when they run, so a delegate swapped while a call waited
     * receives that call instead of the one set when it was posted.
     */
    private EcgEventListener delegate;


    protected EcgEventListener getDelegate() {
        return delegate;
    }

    protected void setDelegate(EcgEventListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResultReceived(final short ppmp, final boolean baseline, final int channel, final String content) {
        // Null is checked before posting and again by postToMain when the task runs, so a
        // delegate set to null before then drops the call.
        if (delegate != null) {
            if (isMainThread()) {
                delegate.onResultReceived(ppmp, baseline, channel, content);
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onResultReceived(ppmp, baseline, channel, content);
                    }
                });
            }
        }
    }

    @Override
    public void onChannelChanged(final int channel) {
        // Follows the same steps as onResultReceived: check for a delegate, call directly on the
        // main thread, post otherwise.
        if (delegate != null) {
            if (isMainThread()) {
                delegate.onChannelChanged(channel);
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onChannelChanged(channel);
                    }
                });
            }
        }
    }

    @Override
    public void onSizeChanged(final int timeScale, final int ampiltudeScale) {
        if (delegate != null) {
            if (isMainThread()) {
                delegate.onSizeChanged(timeScale, ampiltudeScale);
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onSizeChanged(timeScale, ampiltudeScale);
                    }
                });
            }
        }
    }

    @Override
    public void onWidthChanged(final int width) {
        if (delegate != null) {
            if (isMainThread()) {
                delegate.onWidthChanged(width);
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onWidthChanged(width);
                    }
                });
            }
        }
    }

    @Override
    public void reset() {
        // reset and clearData carry no arguments, so a queued call acts on whichever delegate is
        // set when it runs.
        if (delegate != null) {
            if (isMainThread()) {
                delegate.reset();
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        delegate.reset();
                    }
                });
            }
        }
    }

    @Override
    public void clearData() {
        if (delegate != null) {
            if (isMainThread()) {
                delegate.clearData();
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        delegate.clearData();
                    }
                });
            }
        }
    }

    @Override
    public void onEcgDataAdded(final RecordInfo recordInfo) {
        // The delegate receives the same RecordInfo object the SDK passed in, either now or later
        // on the main thread.
        if (delegate != null) {
            if (isMainThread()) {
                delegate.onEcgDataAdded(recordInfo);
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onEcgDataAdded(recordInfo);
                    }
                });
            }
        }
    }

    @Override
    public void onEcgDataRemoved(final RecordInfo recordInfo) {
        if (delegate != null) {
            if (isMainThread()) {
                delegate.onEcgDataRemoved(recordInfo);
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onEcgDataRemoved(recordInfo);
                    }
                });
            }
        }
    }


    private boolean isMainThread() {
        // The direct branch skips the queue, so a call made on the main thread can reach the
        // delegate before calls that other threads posted earlier.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * mainHandler is taken to be bound to the main looper, so queued runnables run on the UI
     * thread. A runnable runs only while a delegate is set, which the UI thread also does.
     */
    private void postToMain(final Runnable runnable) {
        EcgSdkHelper.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    runnable.run();
                }
            }
        });
    }



}
