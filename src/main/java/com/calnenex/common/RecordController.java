/*
 * Owns the EcgProcessor sampler and an EcgDisplayReader, and creates a new SignalRecorder for each
 * recording. The recorder, the display reader and any BufferReadThread callback all read from the
 * sampler's cache. startRecord starts the recorder before the sampler begins writing, and
 * stopRecord resets the sampler before stopping the recorder.
 */
package com.calnenex.common;

import android.util.Log;

import com.calnenex.common.buffer.BufferReadThread;
import com.calnenex.common.buffer.Callbacks;
import com.calnenex.common.buffer.EcgDisplayReader;
import com.calnenex.common.buffer.EcgProcessor;
import com.calnenex.common.buffer.RecordListener;
import com.calnenex.common.buffer.SignalRecorder;

import java.io.IOException;

public class RecordController {
    EcgProcessor sampler;
    EcgDisplayReader displayer;
    SignalRecorder recorder;
    RecordListener dataListener;

    public RecordController() {
        sampler = new EcgProcessor();
        displayer = new EcgDisplayReader();
    }

    public Callbacks.CombinedListener getSampler() {
        return sampler;
    }

    public void startSampling() throws Exception {
        sampler.reloadConfig();
    }

    public void stopSampling() {
        sampler.loadSettings();
    }

    public void updateConfig() {
        sampler.loadSettings();
    }

    public void startRecord(long timeStamp, String folder) throws IllegalArgumentException, IOException {
        Log.w(getClass().getSimpleName(), "startRecord");
        // Any running recorder is stopped first, which also resets the sampler, so only one
        // recorder is ever active.
        if (recorder != null) {
            stopRecord();
        }
        recorder = new SignalRecorder();
        recorder.setSource(sampler.getCache());
        // A listener set before recording began is applied here.
        recorder.setListener(dataListener);
        recorder.start();

        // Calls loadSettings on the sampler before start begins writing under folder.
        stopSampling();
        sampler.start(timeStamp, folder);
    }

    public void stopRecord() throws IOException {
        // The sampler is reset even when no recorder is running.
        sampler.reset();// 停止采集
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    public void displayOn() {
        // The display source is set again on every displayOn, to the same cache the recorder
        // reads.
        displayer.setSource(sampler.getCache());
        displayer.start();
    }

    public void displayOff() {
        displayer.stop();
    }

    public void setSamplerListener(EcgProcessor.Listener list) {
        sampler.setListener(list);
    }

    public void setDisplayListeners(EcgDisplayReader.AllListeners listeners) {
        displayer.setAllListeners(listeners);
    }

    public void onAttach() {

    }

    public void onDetach() {

    }

    public void setDataListener(RecordListener list) {
        // The listener is stored for future recorders and also given to the current one.
        this.dataListener = list;
        if (recorder != null) {
            recorder.setListener(list);
        }
    }

    public void setCallback(BufferReadThread callback) {
        if (callback == null) {
            return;
        }
        // A null callback is ignored; otherwise it is bound to the sampler cache and started at
        // once.
        callback.setSource(sampler.getCache());
        callback.start();
    }
}
