/*
 * Ties one bound BaseRecorder, an optional Bluetooth scanner and a RecordController together.
 * Binding a device connects it to the controller's sampler as its data source and passes along any
 * stored Handler. Recording, display, listener and callback calls are forwarded to the controller.
 * setHandler, play, stop and release use the device directly, so a device must be bound before any
 * of them is called.
 */
package com.calnenex.common;

import android.os.Handler;
import android.util.Log;

import com.calnenex.bluetooth.BluetoothConnection;
import com.calnenex.common.buffer.BufferReadThread;
import com.calnenex.common.buffer.EcgDisplayReader;
import com.calnenex.common.buffer.RecordListener;

import java.io.IOException;

public class DeviceConnectController {
    /**
     * Created eagerly; its sampler is the data source given to every device bound later.
     */
    private RecordController controller = new RecordController();
    private BaseRecorder device;
    private Handler handler;
    private BluetoothConnection scanner;

    public RecordController getController() {
        return controller;
    }

    public void start() throws Exception {
        controller.startSampling();
    }

    public BaseRecorder setDevice(BaseRecorder device) {
        return bindDevice(device);
    }

    /**
     * Expects a non-null device. The previous device is detached and stopped before the new one
     * takes over, so only one device feeds the sampler at a time.
     */
    private BaseRecorder bindDevice(BaseRecorder device) {
        if (this.device != null) {
            // the replaced device's own stop is not the app's link being lost
            this.device.setHandler(null);
            this.device.stop();
            this.device = null;
        }
        this.device = device;
        this.device.setDataSource(controller.getSampler());
        // A Handler set before this device was bound is passed on here.
        if (handler != null) {
            this.device.setHandler(handler);
        }
        return this.device;
    }

    public void setScanner(BluetoothConnection scanner) {
        this.scanner = scanner;
    }

    public boolean isScanning() {
        return scanner != null && scanner.isDiscovering();
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopDiscovery();
        }
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void setHandler(Handler handler) {
        // The Handler is kept so that devices bound later also receive it.
        this.handler = handler;
        device.setHandler(handler);
    }

    public Handler getHandler() {
        return handler;
    }

    public BaseRecorder getDevice() {
        return device;
    }

    public void displayOn() {
        Log.i("DeviceConnectControler", "displayOn----");
        controller.displayOn();
    }

    public void displayOff() {
        Log.i("DeviceConnectControler", "displayOff----");
        controller.displayOff();
    }

    public void startRecord(long timeStamp, String folder) throws IllegalArgumentException, IOException {
        Log.i("DeviceConnectControler", "startRecord----");
        controller.startRecord(timeStamp,folder);
    }

    public void stopRecord() throws IOException {
        Log.i("DeviceConnectControler", "stopRecord----");
        controller.stopRecord();
    }

    public void setPacketListener(RecordListener list) {
        controller.setDataListener(list);
    }

    public void setCallback(BufferReadThread callback) {
        if (callback == null) {
            return;
        }
        controller.setCallback(callback);
    }

    /**
     * play and stop only log and report the device's connected and recording state; neither
     * changes it.
     */
    public boolean play() {// 开始
        Log.i("DeviceConnectControler", "play----");
        return device.isConnected();
    }

    public boolean stop() {// 停止
        Log.i("DeviceConnectControler", "stop----");
        return device.isRecording();
    }

    public void setDisplayListeners(EcgDisplayReader.AllListeners allListeners) {
        controller.setDisplayListeners(allListeners);
    }

    /**
     * Stops the device first, then the display, then stopRecord, which resets the sampler and
     * stops any recorder; onResume does nothing.
     */
    public void release() throws IOException {// 释放
        getDevice().stop();
        displayOff();
        onResume();
        stopRecord();

    }
}
