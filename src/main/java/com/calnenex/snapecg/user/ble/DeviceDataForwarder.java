/*
 * Receives every callback from the SDK's display reader and passes each one on to a single,
 * replaceable listener on the main thread. Every callback except onShortArray calls the listener
 * at once when already on the main thread, and otherwise posts a Runnable to
 * EcgSdkHelper.mainHandler. onShortArray calls the listener on the calling thread. Delivery needs
 * a listener and a connected EcgSdkHelper, and a posted Runnable checks both again when it runs,
 * so calls queued before a disconnect are dropped. onInt also stores its value for battery text,
 * onShortArray sets data-ready, and onIntPair passes AF states to EcgCollectHelper.
 */
package com.calnenex.snapecg.user.ble;

import android.os.Looper;

import com.calnenex.common.buffer.EcgDisplayReader;

public class DeviceDataForwarder implements EcgDisplayReader.AllListeners {
    private static DeviceDataForwarder instance = null;

    /**
     * Holds the last value passed to onInt or setState, and is 0 until the first one.
     * DeviceConnectHandler turns it into the device battery-level text.
     */
    private int state;


    /**
     * Created lazily. The second null check inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    protected static DeviceDataForwarder getInstance() {
        if (instance == null) {// 判断是否满足条件
            synchronized (DeviceDataForwarder.class) {// 同步锁，在类中保证唯一
                if (instance == null) {// 判断是否满足条件
                    instance = new DeviceDataForwarder();
                }
            }
        }
        return instance;
    }

    /**
     * A single receiver serves all forwarded calls. Setting a new one replaces the old one, and
     * null stops delivery. Posted Runnables read this field when they run, so they reach the
     * listener set at that moment, not the one set when they were posted.
     */
    private EcgDisplayReader.AllListeners listener;

    protected EcgDisplayReader.AllListeners getListener() {
        return listener;
    }


    protected void setListener(EcgDisplayReader.AllListeners listener) {
        this.listener = listener;
    }


    @Override
    public void onDoubleArray(final double[] values) {
        // On the main thread the listener is called directly, which skips the queue. From any
        // other thread the call is posted, and the Runnable checks readiness again because the
        // listener or the connection may change while it waits.
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onDoubleArray(values);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onDoubleArray(values);
                    }
                }
            });
        }
    }

    @Override
    public void onFloat(final float value) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onFloat(value);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onFloat(value);
                    }
                }
            });
        }
    }

    @Override
    public void onShortTriple(final short sample, final short second, final short third) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onShortTriple(sample, second, third);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onShortTriple(sample, second, third);
                    }
                }
            });
        }
    }

    @Override
    public void onInt(final int value) {
        // The value is stored before the readiness check, so the battery text stays current even
        // with no listener or after a disconnect.
        state = value;
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onInt(value);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onInt(value);
                    }
                }
            });
        }
    }

    @Override
    public void onShortArray(final short[] values) {
        // This runs for every array, before the readiness check, so data-ready turns true on the
        // first array after a connect even when no listener is set. DeviceConnectHandler clears it
        // again at connect time.
        EcgSdkHelper.setDataReady(true);
        // This runs on the SDK's thread with no post. The field is copied to a local so that a
        // listener cleared by another thread between the check and the call is not used.
        EcgDisplayReader.AllListeners current = listener;
        if (current != null && isListenerReady()) {
            current.onShortArray(values);
        }
    }


    @Override
    public void onSampleCount(final int sampleCount) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onSampleCount(sampleCount);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onSampleCount(sampleCount);
                    }
                }
            });
        }
    }


    @Override
    public void onSkip(final int skipCount) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onSkip(skipCount);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onSkip(skipCount);
                    }
                }
            });
        }
    }

    @Override
    public void onValue(final int code) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onValue(code);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onValue(code);
                    }
                }
            });
        }
    }

    @Override
    public void onEvent(final int code) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onEvent(code);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onEvent(code);
                    }
                }
            });
        }
    }

    @Override
    public void onFlag(final int code) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onFlag(code);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onFlag(code);
                    }
                }
            });
        }
    }

    @Override
    public void onIntPair(final int code, final int sample) {
        // AF states (1 start, 3 end) also mark the episodes of a record being made.
        EcgCollectHelper.addFibrillationState(code, sample);
        // The AF state is handed over on the SDK's thread before the readiness check, so it is
        // recorded even with no listener or no connection.
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onIntPair(code, sample);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onIntPair(code, sample);
                    }
                }
            });
        }
    }

    @Override
    public void onLongTriple(final long eCount, final long bCount, final int pCount) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onLongTriple(eCount, bCount, pCount);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onLongTriple(eCount, bCount, pCount);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        // Lifecycle callbacks also need a connection, so one arriving after isConnected turns
        // false is not delivered to the listener.
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onCreate();
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onCreate();
                    }
                }
            });
        }
    }


    @Override
    public void onPause() {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onPause();
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onPause();
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onDestroy();
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onDestroy();
                    }
                }
            });
        }
    }

    @Override
    public void onShort(final short electricity) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onShort(electricity);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onShort(electricity);
                    }
                }
            });
        }
    }

    @Override
    public void onFrame() {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onFrame();
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onFrame();
                    }
                }
            });
        }
    }

    @Override
    public void onDataComplete() {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onDataComplete();
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onDataComplete();
                    }
                }
            });
        }
    }

    @Override
    public void onLeadOff(final boolean leadOff) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onLeadOff(leadOff);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onLeadOff(leadOff);
                    }
                }
            });
        }
    }

    @Override
    public void onPaceDetected(final boolean flag) {
        if (isMainThread()) {
            if (isListenerReady()) {
                listener.onPaceDetected(flag);
            }
        } else {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (isListenerReady()) {
                        listener.onPaceDetected(flag);
                    }
                }
            });
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Lets other code overwrite the stored level until onInt delivers the next value.
     */
    public void setState(int state) {
        this.state = state;
    }

    private boolean isMainThread() {
        // Compares threads rather than loopers, and is true only on the thread that runs the main
        // looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void postToMain(Runnable runnable) {
        // Handler.post keeps the order of posts, so callbacks posted from one thread reach the
        // listener in the order they arrived.
        EcgSdkHelper.mainHandler.post(runnable);
    }

    private boolean isListenerReady() {
        // Both conditions are read at call time. When either fails, the call is dropped, not
        // buffered.
        return listener != null && EcgSdkHelper.isConnected();
    }


}
