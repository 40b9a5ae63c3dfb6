/*
 * Records what the app would receive from the device stack during a test. ECG samples,
 * accelerometer triples, battery, lead-off state and beat timestamps arrive through the
 * display-reader listener callbacks, and each Handler message handled on the main looper is stored
 * as a (what, arg1) pair beside its obj. Tests read the results through has, count, last,
 * lastObject, ecgSamples and beats. Each list is guarded by its own monitor, except objects, which
 * shares the states lock. Callbacks with empty bodies drop their data.
 */
package com.calnenex.standin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calnenex.common.buffer.EcgDisplayReader;

import java.util.ArrayList;
import java.util.List;

/**
 * What reaches the app: the display listeners' samples and the SDK handler's messages, as the
 * app's DeviceDataForwarder and DeviceConnectHandler receive them.
 */
public class SampleCollector extends Handler implements EcgDisplayReader.AllListeners {
    /**
     * Holds only the first value of each buffer given to onShortArray.
     */
    public final List<Short> ecg = new ArrayList<Short>();
    public final List<short[]> acc = new ArrayList<short[]>();
    /**
     * states and objects are parallel: entry i of each belongs to the same message, and both
     * change only under the states lock.
     */
    public final List<int[]> states = new ArrayList<int[]>();
    public final List<Object> objects = new ArrayList<Object>();
    /** Sample positions of the beats that the SDK found. */
    private final List<Long> beats = new ArrayList<Long>();
    /**
     * Stays -1 until onInt is first called.
     */
    public volatile int battery = -1;
    /**
     * Stays null until onLeadOff is called, so a test can tell "never reported" from false.
     */
    public volatile Boolean leadOff;

    public SampleCollector() {
        // Bound to the main looper, so messages are handled only when that looper runs; under
        // Robolectric that means when a test idles it.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // Adding to both lists under one lock keeps their indices aligned for last and lastObject.
        synchronized (states) {
            states.add(new int[]{msg.what, msg.arg1});
            objects.add(msg.obj);
        }
    }

    public boolean has(int what, int arg1) {
        return count(what, arg1) > 0;
    }

    public int count(int what, int arg1) {
        int n = 0;
        synchronized (states) {
            for (int[] s : states) {
                if (s[0] == what && s[1] == arg1) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The obj of the last message with this what and arg1. */
    public Object last(int what, int arg1) {
        // Scanning forward and overwriting on each match leaves the latest match. The result is
        // null if nothing matched or if that message's obj was null.
        Object o = null;
        synchronized (states) {
            for (int i = 0; i < states.size(); i++) {
                if (states.get(i)[0] == what && states.get(i)[1] == arg1) {
                    o = objects.get(i);
                }
            }
        }
        return o;
    }

    public Object lastObject(int what) {
        Object o = null;
        synchronized (states) {
            for (int i = 0; i < states.size(); i++) {
                if (states.get(i)[0] == what) {
                    o = objects.get(i);
                }
            }
        }
        return o;
    }

    public int ecgCount() {
        synchronized (ecg) {
            return ecg.size();
        }
    }

    /**
     * Copying under the lock gives the caller a snapshot that later callbacks cannot change.
     */
    public short[] ecgSamples() {
        synchronized (ecg) {
            short[] s = new short[ecg.size()];
            for (int i = 0; i < s.length; i++) {
                s[i] = ecg.get(i);
            }
            return s;
        }
    }

    @Override
    public void onShortArray(short[] buf) {
        synchronized (ecg) {
            // Only buf[0] is kept, and an empty buffer throws ArrayIndexOutOfBoundsException.
            ecg.add(buf[0]);
        }
    }

    @Override
    public void onInt(int count) {
        battery = count;
    }

    @Override
    public void onShortTriple(short x, short y, short z) {
        synchronized (acc) {
            acc.add(new short[]{x, y, z});
        }
    }

    @Override
    public void onLeadOff(boolean off) {
        leadOff = off;
    }

    @Override
    public void onDoubleArray(double[] buf) {
    }

    @Override
    public void onSkip(int count) {
    }

    @Override
    public void onSampleCount(int count) {
    }

    @Override
    public void onPaceDetected(boolean paceDetected) {
    }

    @Override
    public void onDataComplete() {
    }

    @Override
    public void onFrame() {
    }

    @Override
    public void onValue(int value) {
    }

    @Override
    public void onIntPair(int ind, int value) {
    }

    @Override
    public void onFlag(int ind) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLongTriple(long timestamp, long value, int code) {
        synchronized (beats) {
            // Only the timestamp is kept; value and code are dropped.
            beats.add(timestamp);
        }
    }

    public long[] beats() {
        synchronized (beats) {
            long[] b = new long[beats.size()];
            for (int i = 0; i < b.length; i++) {
                b[i] = beats.get(i);
            }
            return b;
        }
    }

    @Override
    public void onShort(short arg0) {
    }

    @Override
    public void onFloat(float value) {
    }

    @Override
    public void onEvent(int code) {
    }
}
