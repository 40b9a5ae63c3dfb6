/*
 * Test-side helpers that make the Robolectric phone see a StandInEcgDevice over classic Bluetooth,
 * BLE or USB. Each entry point first calls bluetoothOn (directly or through remote) or sets the
 * USB host feature, so no setup call has to come first. Classic and BLE wire the device to what
 * the app opens: the RFCOMM socket's two streams, or a GATT callback wrapper that passes RX writes
 * to the device and delivers the device's sends as TX notifications. waitFor moves the main looper
 * and the wall clock together, so callbacks posted to the main thread and work on background
 * threads both make progress while a test waits.
 */
package com.calnenex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calnenex.bluetooth.classic.ClassicSocketConnection;
import com.calnenex.bluetooth.le.LeSocketConnection;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Puts a stand-in ECG device in range of the app under Robolectric: makes the phone's Bluetooth
 * adapter on, answers a classic discovery with ACTION_FOUND and a BLE scan with a scan result that
 * advertises the UART service, hands the device the streams of the RFCOMM socket the app opens
 * (classic) or the GATT client the app connects (BLE), and plugs it in as an FTDI 0403:6015 USB
 * device.
 */
public final class DeviceInRange {
    private DeviceInRange() {
    }

    public static Context context() {
        // The Robolectric application, used as the context the app's SDK is started with.
        return RuntimeEnvironment.getApplication();
    }

    public static BluetoothAdapter bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the Bluetooth connect, scan and fine-location permissions, so the app's
        // permission checks pass before it touches the adapter.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Sets both the enabled flag and the adapter state, so the app sees Bluetooth on however
        // it checks.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        return adapter;
    }

    public static BluetoothDevice remote(StandInEcgDevice device, int type) {
        // The device is looked up by address; the name and type set here are what the app reads
        // when it lists or filters devices.
        BluetoothDevice d = bluetoothOn().getRemoteDevice(device.getAddress());
        shadowOf(d).setName(device.getName());
        shadowOf(d).setType(type);
        return d;
    }

    /** Answers a running classic discovery, as the adapter does for a device it hears. */
    public static void foundByDiscovery(StandInEcgDevice device) {
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, remote(device, BluetoothDevice.DEVICE_TYPE_CLASSIC));
        // Broadcasts ACTION_FOUND on the application context, so any receiver the app has
        // registered for discovery gets it.
        context().sendBroadcast(found);
    }

    /** Advertises the BLE UART service to the running scans. */
    public static void advertise(StandInEcgDevice device, int rssi) {
        BluetoothDevice d = remote(device, BluetoothDevice.DEVICE_TYPE_LE);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        // BLE carries a 128-bit UUID least-significant byte first, so the buffer is little-endian
        // and the low 64 bits go in before the high ones.
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(LeSocketConnection.UART_SERVICE.getLeastSignificantBits());
        uuid.putLong(LeSocketConnection.UART_SERVICE.getMostSignificantBits());
        // The first AD structure's length byte is 17: one type byte plus the 16 bytes of the
        // 128-bit UUID.
        adv.write(17);
        adv.write(ScanRecord.DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE);
        adv.write(uuid.array(), 0, 16);
        byte[] name = device.getName().getBytes();
        // The name structure's length is the name's byte count plus one for its type byte;
        // getBytes uses the platform's default charset.
        adv.write(name.length + 1);
        adv.write(ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE);
        adv.write(name, 0, name.length);
        // The scan record is parsed from these raw bytes, as a real advertisement would be, and
        // the scan timestamp is 0.
        ScanResult result = new ScanResult(d, ScanRecord.parseFromBytes(adv.toByteArray()), rssi, 0);
        // The result is added to the adapter's LE scanner shadow, where running scans pick it up.
        shadowOf(bluetoothOn().getBluetoothLeScanner()).addScanResult(result);
    }

    /**
     * The device takes the RFCOMM socket that the app's next connect opens. Robolectric hands
     * every caller one shared socket, so a fresh one is made for each connection.
     */
    public static void acceptClassic(StandInEcgDevice device) throws Exception {
        remote(device, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // Clears Robolectric's device shadows so that the socket made next is a new one, not the
        // one kept from an earlier connection.
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = bluetoothOn().getRemoteDevice(device.getAddress())
                .createRfcommSocketToServiceRecord(ClassicSocketConnection.SPP_UUID);
        ShadowBluetoothSocket s = shadowOf(socket);
        // The device writes into the socket's input feeder, which the app reads, and reads the
        // output sink the app writes to.
        device.attach(s.getOutputStreamSink(), s.getInputStreamFeeder());
    }

    /** The device serves the UART service to the GATT client that the app connects. */
    public static void acceptLe(final StandInEcgDevice device) {
        final BluetoothDevice d = remote(device, BluetoothDevice.DEVICE_TYPE_LE);
        // The interceptor runs when the app connects a GATT client to this device and sets up
        // serveGatt on that client.
        shadowOf(d).setGattConnectionInterceptor(gatt -> serveGatt(device, gatt));
    }

    private static void serveGatt(final StandInEcgDevice device, final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The service holds a writable RX characteristic for app-to-device bytes and a notifying
        // TX characteristic with the client configuration descriptor the app writes to turn on
        // notifications.
        BluetoothGattService service = new BluetoothGattService(LeSocketConnection.UART_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(LeSocketConnection.UART_RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(LeSocketConnection.UART_TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(LeSocketConnection.CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        // Discovery of services on this client finds the UART service.
        shadow.addDiscoverableService(service);
        // Keeps the app's own callback, so the wrapper below can forward every event to it after
        // looking at it.
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Only writes to RX reach the device; every write is still passed on to the app's
                // callback, so its write flow carries on.
                if (c.getUuid().equals(LeSocketConnection.UART_RX)) {
                    byte[] v = c.getValue();
                    device.receive(v, v.length);
                }
                app.onCharacteristicWrite(g, c, status);
            }
        });
        device.connect(new StandInEcgDevice.Link() {
            @Override
            public void send(byte[] bytes) {
                // A device send sets TX's value and calls the app's onCharacteristicChanged
                // directly, as a notification would arrive.
                tx.setValue(bytes);
                app.onCharacteristicChanged(gatt, tx, bytes);
            }

            @Override
            public void close() {
                // Closing from the device side shows up to the app as a disconnect with success
                // status.
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
        // The connected state is reported from a separate thread after 20 ms, not inside the
        // connect call, so the app's connect call returns before the callback runs.
        new Thread(() -> {
            sleep(20);
            app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }).start();
    }

    /** Plugs the device in as an FTDI FT230X (0403:6015) with the user's permission given. */
    public static UsbDevice plugInUsb(StandInEcgDevice device) {
        Application app = RuntimeEnvironment.getApplication();
        // Declares the USB host feature, so the app's check for USB host support passes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        // Vendor 0x0403 and product 0x6015 identify the FTDI FT230X, with an empty configuration
        // list.
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6015, 0, 0, 0, "FTDI",
                "FT230X Basic UART", "1.0", new UsbConfiguration[0], "DA00ECG1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // The device learns the path of its USB node before the manager lists it, so it is ready
        // when the app opens that path.
        device.plugInUsb(usb.getDeviceName());
        // The true argument grants USB permission for this device, so the app does not have to ask
        // the user.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        return usb;
    }

    /** Runs the main looper in step with the clock until the condition holds or time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper's clock on by 10 ms and runs what falls due, then
            // sleeps 10 ms of real time so background threads get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(10);
        }
        // Checks once more after the deadline, so a condition that came true during the last sleep
        // still counts.
        return condition.getAsBoolean();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so code above can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
