/*
 * Replays a recorded ECG file behind the BaseRecorder interface. loadFile opens the file, then
 * posts plug-in, connected-state and device-info messages to the inherited handler, each after a
 * 100 ms pause. isConnected starts playback through a listener that recentres samples and forwards
 * them to dataSource, and isRecording or stop halts it. Most configuration and calibration methods
 * do nothing or return fixed values.
 */
package com.calnenex.device;

import android.os.Handler;
import android.util.Log;

import com.calnenex.common.BaseRecorder;
import com.calnenex.common.CollectorFactory;
import com.calnenex.common.EcgConfig;
import com.calnenex.common.buffer.Callbacks.CombinedListener;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.ecg.playback.EcgDataController;
import com.calnenex.ecg.playback.EcgDataListener;

import java.io.IOException;

public class FileEcgDevice extends BaseRecorder {
    private EcgDataController fileParser = new EcgDataController();
    /**
     * Set when a file is loaded. getTimestamp measures from it, so before any load getTimestamp
     * returns the whole current epoch time in milliseconds.
     */
    private long lastTime = 0;

    /**
     * Blocks the caller. With a handler set, notifyPlugIn and sendDeviceInfo sleep 100 ms before
     * each of four messages and getModel sleeps once more, about 500 ms in all. Errors from open
     * propagate before any message is sent.
     */
    public void loadFile(String path, byte[] data) throws UnknowFileException, UnsupportedVersionException,
            IOException {
        fileParser.open(path, data);
        notifyPlugIn();
    }

    private void notifyPlugIn() {
        lastTime = System.currentTimeMillis();
        // Each send reads this.handler into a local first, so the null check and the send use the
        // same reference even if the field changes during a sleep.
        Handler handler = this.handler;
        boolean ready = handler != null;
        Log.i(getClass().getSimpleName(), "---devicePlugIn---  handler != null :" + ready);
        if (ready) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // notifyPlugIn posts 1002 with arg1 1; notifyDisconnect posts 1002 with arg1 2.
            handler.obtainMessage(1002, 1, 0).sendToTarget();
        }
        handler = this.handler;
        if (handler != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.obtainMessage(DeviceController.MSG_DEVICE_STATE, 2, 0).sendToTarget();
        }
        sendDeviceInfo();
    }

    private void sendDeviceInfo() {
        // The config is built from the opened file, so this must follow fileParser.open.
        EcgConfig ec = CollectorFactory.createCollectorFromFile(fileParser.getEcgFile());

        Handler handler = this.handler;
        if (handler != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.obtainMessage(1004, ec).sendToTarget();

        }
        handler = this.handler;
        if (handler != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.obtainMessage(DeviceController.MSG_DEVICE_INFO, 1, 0, getModel()).sendToTarget();
        }
    }

    private void notifyDisconnect() {
        Handler handler = this.handler;
        if (handler != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.obtainMessage(1002, 2, 0).sendToTarget();
        }
        handler = this.handler;
        if (handler != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.obtainMessage(DeviceController.MSG_DEVICE_STATE, 3, 0).sendToTarget();
        }
    }

    private boolean startPlayback(final EcgDataListener listener) {
        return fileParser.play(listener);
    }

    private void stopReading() {
        fileParser.stop();
    }

    /**
     * Starts playback rather than querying a link: after a 100 ms pause it hands fileParser a
     * listener and returns whether play accepted it.
     */
    @Override
    public boolean isConnected() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EcgDataListener listener = new EcgDataListener() {
            @Override
            public void onEcgSamples(short[] values) {
                if (values != null) {
                    short[] data = new short[values.length];
                    // Shift the raw samples so that 2048 becomes the zero line
                    for (int i = 0; i < values.length; i++) {
                        // For example, 2048 becomes 0, 3000 becomes 952 and 100 becomes -1948. The
                        // shifted values go into a new array, so the incoming array is left
                        // unchanged.
                        data[i] = (short) (values[i] - 2048);
                    }
                    CombinedListener listener = dataSource;
                    if (listener != null) {
                        listener.onShortArray(data);
                    }
                }
            }

            @Override
            public void onAccSample(short x, short y, short z) {
                CombinedListener listener = dataSource;
                if (listener != null) {
                    listener.onShortTriple(x, y, z);
                }
            }
        };
        return startPlayback(listener);
    }

    /**
     * Stops playback and always reports true after a 100 ms pause.
     */
    @Override
    public boolean isRecording() {
        stopReading();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getModel() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return fileParser.getHeaderTag();
    }

    @Override
    public String getVersion() {
        return fileParser.getHeaderTag();
    }

    @Override
    public String getSerial() {
        return "1.0";
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void resetProcessor() {
    }

    /**
     * Unlike isRecording, this also posts the disconnect messages: 1002 with arg1 2, then state 3.
     */
    @Override
    public void stop() {
        fileParser.stop();
        notifyDisconnect();
    }

    @Override
    public boolean isReady() {
        return fileParser.isPlaying();
    }

    @Override
    public void configureFull(int sampleRateHz, int minUv, int maxUv, int gain, int mode) {
    }

    @Override
    public void configureDefault(int minUv, int maxUv, int gain) {
    }

    @Override
    public void configure(int first, int second, int third) {
    }

    @Override
    public String getDeviceId() {
        return fileParser.describeCounters();
    }

    @Override
    public long getTimestamp() {
        return System.currentTimeMillis() - lastTime;
    }

    @Override
    public float readFloat(int index) {
        return 0;
    }

    @Override
    public int readInt(String sno) {
        return 0;
    }

    @Override
    public void setEnabled(int index, boolean enabled) {

    }

    @Override
    public void setEnabled(boolean checked) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
