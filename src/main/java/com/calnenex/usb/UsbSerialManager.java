/*
 * Finds, opens and reads a USB serial device. connect registers a broadcast receiver, checks host
 * support, scans attached devices through UsbDriverFactory, reports onDeviceAttached and then asks
 * for permission. If permission is missing, the system answers with a broadcast that the receiver
 * routes back into requestPermissionAndOpen. Opening takes the first port at 115200 baud, posts
 * MSG_CONNECTED to the optional Handler and starts a ConnectedThread that reads in a loop and
 * hands each buffer to the SerialDataListener. Failures post MSG_ERROR and unregister the
 * receiver; disconnect closes the port, posts MSG_DISCONNECTED and unregisters, and a detach
 * broadcast for the open device triggers disconnect.
 */
package com.calnenex.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UsbSerialManager
{
    public static final int RETRY_COUNT = 3;
    public static final int TIMEOUT_MS = 5000;
    public static final int BAUD_RATE = 115200;
    public static final int ERROR_NO_HOST_SUPPORT = 0;
    public static final int ERROR_NO_DRIVER = 1;
    public static final int ERROR_CONNECTION = 2;
    public static final int ERROR_OPEN_FAILED = 3;
    public static final int MSG_CODE_1 = 1;
    public static final int MSG_CODE_2 = 2;
    public static final int MSG_CODE_3 = 3;
    public static final int MSG_CONNECTED = 4;
    public static final int MSG_ERROR = 5;
    public static final int MSG_DISCONNECTED = 6;
    public static final int MSG_CODE_7 = 7;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DETECTING = 1;
    public static final int STATE_REQUESTING = 2;
    public static final int STATE_OPENING = 3;
    private static final String TAG = "UsbSerial";
    /**
     * Built from the package name so the permission broadcast is specific to this app; it serves
     * as both the intent action and the receiver filter.
     */
    private final String permissionAction;
    private ProbeTable prober = null;
    private UsbManager usbManager;
    private ConnectedThread connectedThread = null;
    private BroadcastReceiver usbReceiver;
    private Handler handler;
    private PendingIntent permissionIntent;
    private Context context;
    private ConnectionCallback callback;
    private SerialDataListener dataListener;

    public UsbSerialManager(Context context)
    {
        this.prober = new ProbeTable();
        this.prober.addProduct(1027, 24597, FtdiSerialDriver.class);
        this.context = context.getApplicationContext();
        String pkg = this.context.getPackageName();
        this.permissionAction = (pkg + ".UsbSerial.USB_PERMISSION");
        Log.d("UsbSerial", "action:" + this.permissionAction);
        this.usbManager = ((UsbManager)this.context.getSystemService("usb"));
        // The permission result comes back as a broadcast of permissionAction, which the receiver
        // from register() handles.
        this.permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(this.permissionAction), 0);
    }

    public boolean isUsbHostSupported()
    {
        return this.context.getPackageManager().hasSystemFeature("android.hardware.usb.host");
    }

    public void register()
    {
        // Prevents double registration when connect is called again; notifyError and disconnect
        // unregister, so the next connect registers afresh.
        if (this.usbReceiver != null) {
            return;
        }
        this.usbReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (UsbSerialManager.this.permissionAction.equals(action)) {
                    // Locks the receiver instance, not the manager.
                    synchronized (this)
                    {
                        // "device" and "permission" are the UsbManager extra keys for the device
                        // and the granted flag.
                        UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
                        if (intent.getBooleanExtra("permission", false))
                        {
                            if (device != null) {
                                // Permission is now granted, so this call goes on to open the
                                // device rather than request again.
                                UsbSerialManager.this.requestPermissionAndOpen(device);
                            }
                        }
                        else
                        {
                            Log.d("UsbSerial", "permission denied for device " + device);

                            // A denial is reported as ERROR_CONNECTION.
                            UsbSerialManager.this.notifyError(2);
                        }
                    }
                } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
                    if (device != null)
                    {
                        // Only the device behind the open port triggers disconnect;
                        // onDeviceDetached is reported for any detach broadcast that carries a
                        // device.
                        if (UsbSerialManager.this.isConnected()
                                && device.equals(UsbSerialManager.this.connectedThread.port.getDriver().getDevice())) {
                            UsbSerialManager.this.disconnect();
                        }
                        if (UsbSerialManager.this.callback != null) {
                            UsbSerialManager.this.callback.onDeviceDetached();
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(this.permissionAction);
        // The same receiver is registered under two filters; the single unregisterReceiver call
        // removes both.
        this.context.registerReceiver(this.usbReceiver, filter);
        IntentFilter detachFilter = new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED");
        this.context.registerReceiver(this.usbReceiver, detachFilter);
    }

    public void unregister()
    {
        if (this.usbReceiver == null) {
            return;
        }
        this.context.unregisterReceiver(this.usbReceiver);
        this.usbReceiver = null;
    }

    public boolean isConnected()
    {
        return (this.connectedThread != null) && (this.connectedThread.isRunning());
    }

    public void connect()
    {
        register();
        if (!isUsbHostSupported())
        {
            notifyError(0);
            return;
        }

        List<UsbSerialDriver> drivers = findDrivers();
        // findDrivers returns null rather than an empty list when nothing matches.
        if (drivers == null)
        {
            notifyError(1);
            return;
        }

        // onDeviceAttached fires here, once a device is found and before any open is tried.
        if (this.callback != null) {
            this.callback.onDeviceAttached();
        }
        // Only the first matching device is used.
        requestPermissionAndOpen(((UsbSerialDriver)drivers.get(0)).getDevice());
    }

    private void requestPermissionAndOpen(UsbDevice device)
    {
        if (!this.usbManager.hasPermission(device))
        {
            this.usbManager.requestPermission(device, this.permissionIntent);
            return;
        }

        // Rescans and opens the first driver from the fresh scan, not one built from the device
        // argument.
        List<UsbSerialDriver> drivers = findDrivers();
        if (drivers == null)
        {
            notifyError(1);
            return;
        }

        openDriver((UsbSerialDriver) drivers.get(0));
    }

    private void openDriver(UsbSerialDriver driver)
    {
        // A null connection means the device could not be opened; it is reported as
        // ERROR_CONNECTION.
        UsbDeviceConnection connection = this.usbManager.openDevice(driver.getDevice());
        if (connection == null)
        {
            notifyError(2);
            return;
        }

        List<UsbSerialPort> ports = driver.getPorts();
        UsbSerialPort port = ports.get(0);
        boolean success = false;
        try
        {
            port.open(connection);
            // 115200 baud, 8 data bits, 1 stop bit, parity 0 (none in usb-serial-for-android's
            // constants).
            port.setParameters(BAUD_RATE, 8, 1, 0);
            success = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // MSG_CONNECTED is sent before the reader thread starts; an open or parameter failure is
        // reported as ERROR_OPEN_FAILED.
        if(success) {
            if (this.handler != null) {
                this.handler.sendEmptyMessage(MSG_CONNECTED);
            }
            startConnectedThread(port);
        } else {
            notifyError(ERROR_OPEN_FAILED);
        }
    }

    private void startConnectedThread(UsbSerialPort port)
    {
        // Any previous reader is stopped and its port closed before a new one takes over.
        if (this.connectedThread != null)
        {
            this.connectedThread.closePort();
            this.connectedThread = null;
        }
        this.connectedThread = new ConnectedThread(port);
    }

    public void disconnect()
    {
        // MSG_DISCONNECTED is sent only when a port was open, but the receiver is unregistered
        // either way.
        if (this.connectedThread != null) {
            this.connectedThread.closePort();
            this.connectedThread = null;
            if (this.handler != null) {
                this.handler.sendEmptyMessage(MSG_DISCONNECTED);
            }
        }
        unregister();
    }

    public void write(byte[] data)
    {
        // Writes are dropped silently when no port is open.
        if (this.connectedThread != null) {
            this.connectedThread.writeBytes(data);
        }
    }

    private void notifyError(int errorCode)
    {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(MSG_ERROR);
        }
        unregister();
    }

    public List<UsbSerialDriver> findDrivers()
    {
        List<UsbSerialDriver> drivers = findAllDrivers(this.usbManager);
        if (drivers.isEmpty()) {
            return null;
        }
        return drivers;
    }

    private List<UsbSerialDriver> findAllDrivers(UsbManager usbManager)
    {
        List<UsbSerialDriver> result = new ArrayList();
        for (UsbDevice usbDevice : usbManager.getDeviceList().values())
        {
            UsbSerialDriver driver = probeDevice(usbDevice);
            if (driver != null) {
                result.add(driver);
            }
        }
        return result;
    }

    private UsbSerialDriver probeDevice(UsbDevice device)
    {
        // A new factory is built per device; its table decides which devices count as serial
        // devices.
        UsbDriverFactory factory = new UsbDriverFactory();
        return factory.createDriver(device);
    }

    private ProbeTable getProber()
    {
        return this.prober != null ? this.prober : UsbSerialProber.getDefaultProbeTable();
    }

    private UsbSerialProber createProberHelper()
    {
        return new UsbSerialProber(getProber());
    }

    public void setCallback(ConnectionCallback callback)
    {
        this.callback = callback;
    }

    public void setDataListener(SerialDataListener listener)
    {
        this.dataListener = listener;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    private class ConnectedThread extends Thread
    {
        private UsbSerialPort port;
        /**
         * Set true in the constructor before start() so the loop runs; closePort clears it, ending
         * the loop after the current read returns.
         */
        private boolean running = false;

        public ConnectedThread(UsbSerialPort port)
        {
            this.port = port;
            this.running = true;
            start();
        }

        @Override
        public void run()
        {
            Log.d("UsbSerial", "UsbSerial BEGIN mConnectedThread");

            System.currentTimeMillis();
            // One buffer is reused for every read, so listeners must use or copy the bytes before
            // onData returns.
            byte[] buffer = new byte[10240];
            while (this.running) {
                try
                {
                    // Blocks for up to 1000 ms waiting for data.
                    int count = this.port.read(buffer, 1000);
                    if (UsbSerialManager.this.dataListener != null) {
                        UsbSerialManager.this.dataListener.onData(buffer, count);
                    }
                }
                catch (IOException e)
                {
                    // Read errors are printed and the loop keeps going while running is true.
                    e.printStackTrace();
                }
            }
        }

        public boolean isRunning()
        {
            return this.running;
        }

        /**
         * Synchronized with closePort so a write does not overlap a close; write errors are
         * logged, not thrown.
         */
        public synchronized void writeBytes(byte[] bytes)
        {
            try
            {
                this.port.write(bytes, 1000);
            }
            catch (IOException e)
            {
                Log.e("UsbSerial", "Exception during write", e);
            }
        }

        public synchronized void closePort()
        {
            this.running = false;
            try
            {
                this.port.close();
            }
            catch (IOException e)
            {
                Log.e("UsbSerial", "close() of connect socket failed", e);
            }
        }
    }

    /**
     * connect reports onDeviceAttached; the broadcast receiver reports onDeviceDetached.
     */
    public static abstract interface ConnectionCallback
    {
        public abstract void onDeviceDetached();

        public abstract void onDeviceAttached();
    }

}
