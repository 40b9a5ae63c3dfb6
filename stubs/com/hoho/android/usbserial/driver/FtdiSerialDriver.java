/*
 * Carries bytes through the in-process ECG device found by USB device name rather than by USB
 * transfers: open links the one port to it, read drains the chunks it sent (possibly across
 * several calls), and write hands bytes straight to it.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.calnenex.standin.StandInEcgDevice;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for usb-serial-for-android's FtdiSerialDriver (a USB device driver, not served on Maven
 * Central). Its one port carries bytes to and from the stand-in ECG device plugged in at this USB
 * device (StandInEcgDevice.plugInUsb(device name)); open fails when none is plugged in there.
 */
public class FtdiSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port = new FtdiPort();

    public FtdiSerialDriver(UsbDevice device) {
        this.device = device;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class FtdiPort implements UsbSerialPort {
        private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
        private byte[] pending;
        private int pendingPos;
        private StandInEcgDevice remote;
        private volatile boolean open;
        private int baudRate;

        @Override
        public UsbSerialDriver getDriver() {
            return FtdiSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) {
                throw new IOException("no connection");
            }
            remote = StandInEcgDevice.atUsb(device.getDeviceName());
            if (remote == null) {
                throw new IOException("nothing answers at " + device.getDeviceName());
            }
            received.clear();
            pending = null;
            open = true;
            remote.connect(new StandInEcgDevice.Link() {
                @Override
                public void send(byte[] bytes) throws IOException {
                    if (!open) {
                        throw new IOException("port closed");
                    }
                    received.add(bytes.clone());
                }

                @Override
                public void close() {
                }
            });
        }

        /**
         * No chip is programmed here: the baud rate is only stored and nothing reads it, while
         * data bits, stop bits and parity are ignored.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            checkOpen();
            this.baudRate = baudRate;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            checkOpen();
            if (pending == null) {
                try {
                    pending = received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return 0;
                }
                pendingPos = 0;
                if (pending == null) {
                    return 0;
                }
            }
            int n = Math.min(dest.length, pending.length - pendingPos);
            System.arraycopy(pending, pendingPos, dest, 0, n);
            pendingPos += n;
            if (pendingPos == pending.length) {
                pending = null;
            }
            return n;
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            checkOpen();
            remote.receive(src, src.length);
            return src.length;
        }

        @Override
        public void close() throws IOException {
            if (open) {
                open = false;
                remote.disconnect();
            }
        }

        private void checkOpen() throws IOException {
            if (!open) {
                throw new IOException("port not open");
            }
        }
    }
}
