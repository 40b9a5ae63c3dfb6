/*
 * Drives an ECG collector through a Bluetooth connector: startConnect gives an address to a
 * BluetoothReconnector, whose callback calls connector.connect on each try and reports progress to
 * the inherited handler as MSG_DEVICE_STATE messages. Connection events come back through
 * stateListener, which updates the connected flag and informs the reconnector. Once the
 * reconnector reports success, a worker thread queries version, collector config and model, then
 * posts them to the handler. Device replies arrive on dataListener, which writes shared fields
 * (version, collectorInfo, filterState, pacemakerCheckState, ecgFlagOk) that the blocking read
 * methods check after short sleeps. Sample blocks are routed from dataListener to the inherited
 * dataSource.
 */
package com.calnenex.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnenex.bluetooth.BluetoothDeviceConfig;
import com.calnenex.bluetooth.BluetoothSocketStateListener;
import com.calnenex.common.CollectorFactory;
import com.calnenex.common.EcgConfig;
import com.calnenex.axis.MhealthConfig;
import com.calnenex.device2.BluetoothEcgDevice;
import com.calnenex.device3.DeviceControl;
import com.calnenex.device3.DeviceState;
import com.calnenex.device3.PacketParser;
import com.calnenex.ecg.protocol.DeviceStateListener;
import com.calnenex.sdk.SdkHelper;
import com.calnenex.bluetooth.reconnect.BluetoothMessageCallback;
import com.calnenex.bluetooth.reconnect.BluetoothReconnector;

import java.util.HashSet;

@SuppressLint("HandlerLeak")
public class EcgBluetoothDevice extends BluetoothMessageCallback {
    public static final String VERSION = "1.3";
    static final int ERROR_CODE_PRIMARY = 100001, ERROR_CODE_SECONDARY = 100002;
    /**
     * MSG_DEVICE_STATE carries the connection phase in arg1: STATE_ON (1) on each try with arg2
     * the tries left, 2 when connected, 3 when the reconnector finishes without a connection, 4 on
     * failure. MSG_DEVICE_INFO carries arg1 1 with the model string, or 0 when no collector info
     * was read.
     */
    public final static int MSG_DEVICE_STATE = 1001, MSG_DEVICE_INFO = 1003,
            STATE_ON = 1, STATE_OFF = 0;
    /**
     * readInt rejects any serial whose length differs from this, which matches the 12 bytes
     * buildMacPacket copies.
     */
    private final static int MAC_LENGTH = 12;
    private BluetoothReconnector connection = null;
    private PacketParser dataProcessor = new PacketParser();
    private long startTime;
    /**
     * Defaults for the reconnector are up to 10 tries of 3 seconds each. startConnect applies both
     * values again before every start, so setter calls made while idle still take effect.
     */
    private int connectRetryCount = 10, connectRetryInterval = 3;
    private String deviceSerial;
    private BluetoothAudioConnector connector;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object; that thread needs a Looper or construction throws.
     */
    private final Handler deviceInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DEVICE_INFO) {
                fetchDeviceInfo();
            }
        }
    };
    /**
     * Cleared by readCollectorInfo and filled by dataListener.writeBuffer when a reply parses into
     * a config.
     */
    private EcgConfig collectorInfo = null;
    boolean connected = false;
    private BluetoothDeviceConfig deviceConfig = null;
    private HashSet<Integer> codeSet = new HashSet<>();

    public EcgBluetoothDevice() {
        // Field initializers run before this body, including the listeners declared further down,
        // so initDevice registers non-null listeners.
        state = 100000;
        initDevice();
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
        if (connection != null) {
            connection.setTryCountMax(count);
        }
    }

    public void setConnectRetryInterval(int seconds) {
        connectRetryInterval = seconds;
        if (connection != null) {
            connection.setTimeoutSeconds(seconds);
        }
    }

    /**
     * onTry reads deviceConfig, which startConnect sets before starting the reconnector, so
     * startConnect must run before any try.
     */
    BluetoothReconnector.ReconnectCallback connectionCallback = new BluetoothReconnector.ReconnectCallback() {
        @Override
        public void onTry(int count, int maxCount) {
            Log.d("EcgBluetoothDevice", "---doConnect--- count:" + count + ",max:" + maxCount +
                    ",mac:" + deviceConfig.address);
            connector.connect(deviceConfig.address, deviceConfig.type);
            // arg2 is the number of tries left, for example count 3 with maxCount 10 posts 7.
            handler.obtainMessage(MSG_DEVICE_STATE, STATE_ON, maxCount - count).sendToTarget();
        }

        @Override
        public void onProgress(int seconds, int maxSeconds) {
            Log.d("EcgBluetoothDevice", "---countTime--- seconds:" + seconds + ",maxSeconds:" +
                    maxSeconds + ",mac:" + deviceConfig.address);
        }

        @Override
        public void onFinished(boolean connected) {
            if (connected) {
                if (handler != null) {
                    handler.obtainMessage(MSG_DEVICE_STATE, 2, 0).sendToTarget();
                }
                // The device info is fetched through deviceInfoHandler so the work starts off the
                // reconnector's callback.
                deviceInfoHandler.sendEmptyMessage(MSG_DEVICE_INFO);
            } else {
                if (handler != null) {
                    handler.obtainMessage(MSG_DEVICE_STATE, 3, 0).sendToTarget();
                }
                // stop tears down both the connector and the reconnector.
                stop();
            }
        }

        @Override
        public void onFailed() {
            if (handler != null) {
                handler.obtainMessage(MSG_DEVICE_STATE, 4, 0).sendToTarget();
            }
            stop();
        }
    };

    /**
     * Runs the post-connect query sequence on a new named thread: version, collector config, model
     * string, optional clock sync, then requestEcgStart. deviceSerial is cleared first, so
     * getModel returns null until a new model string is read, and it stays null if none arrives.
     */
    private void fetchDeviceInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Version is read before the collector info so that setBluetoothConnectedOk can
                // later compare it; both calls block on sleeps, which is why this runs on its own
                // thread rather than on deviceInfoHandler.
                readVersion();
                EcgConfig ci = readCollectorInfo();
                deviceSerial = null;
                boolean isReceived = (ci != null);
                // On success the handler gets two messages in order: 1004 with the EcgConfig
                // object, then MSG_DEVICE_INFO with arg1 1 and the model string, which is null if
                // getVersion got no answer.
                if (isReceived) {
                    String ds = getVersion();
                    deviceSerial = ds;
                    // Clock sync is sent only when the collector config asks for it.
                    if (ci.isClockEnabled()) {
                        connector.sendCurrentTime();
                        connector.confirmTimeSync();
                    }
                    if (connector.requestEcgStart()) {
                        Log.d(EcgBluetoothDevice.class.getSimpleName(), "setFilterClose");
                    }
                    long time2 = System.currentTimeMillis();
                    Log.d("EcgBluetoothDevice", "获得设备参数时间：" + (time2 - startTime) + "(ms)");
                    if (handler != null) {
                        Log.d(EcgBluetoothDevice.class.getSimpleName(), "deviceInfo --- Collector="
                                + ci.toString());
                        handler.obtainMessage(1004, ci).sendToTarget();
                        handler.obtainMessage(MSG_DEVICE_INFO, 1, 0, ds).sendToTarget();
                    }
                } else {
                    if (handler != null) {
                        handler.obtainMessage(MSG_DEVICE_INFO, 0, 0).sendToTarget();
                    }
                    // On failure, arg1 0 tells the handler no info was read, and the link is
                    // stopped only if the connector still reports a connection.
                    if (isReady()) {
                        stop();
                    }
                }
            }
        }, "EcgBluetoothDevice  getDeviceInfo").start();
    }

    @Override
    public String getModel() {
        return deviceSerial;
    }

    /**
     * Makes up to 3 rounds. Each round sends requestCoefficients, waits 50 ms, then checks whether
     * dataProcessor has parsed a non-empty text. The processor is reset first so text from an
     * earlier reply is not returned. Returns null as soon as the connector is not connected, or
     * after three empty rounds, so a call blocks for roughly 150 ms at most plus send time.
     */
    @Override
    public String getVersion() {
        dataProcessor.reset();
        for (int i = 0; i < 3; i++) {
            if (!connector.isConnected()) {
                return null;
            }
            connector.requestCoefficients();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e1) {
            }
            if (dataProcessor.valid) {
                String string = dataProcessor.getText();
                if (string != null && !string.equals("")) {
                    return string;
                }
            }
        }
        return null;
    }

    /**
     * Clears collectorInfo, then makes up to 3 rounds of requestEcgMode plus a 50 ms wait,
     * returning the config as soon as writeBuffer has stored one. The loop stops early when the
     * connector is not connected. Because the result depends on isGetData, a config stored after
     * the loop has ended is not returned by this call.
     */
    public EcgConfig readCollectorInfo() {
        boolean isGetData = false;
        collectorInfo = null;
        for (int i = 0; i < 3; i++) {
            if (!connector.isConnected()) {
                break;
            }
            connector.requestEcgMode();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e1) {
            }
            if (collectorInfo != null) {
                isGetData = true;
                break;
            }
        }
        return isGetData ? collectorInfo : null;
    }

    /**
     * Status codes: -2 when the string is not exactly 12 characters, 0 when the device already
     * answers with a non-empty text, 1 when writing the string made the device echo it back, and
     * -1 otherwise. For example, a 12-character string on a device with no stored text goes to
     * sendMacAddress and yields 1 or -1.
     */
    @Override
    public int readInt(String sno) {
        if (sno.length() != MAC_LENGTH) {
            return -2;
        } else if (getVersion() != null) {
            return 0;
        } else if (sendMacAddress(sno)) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Makes up to 3 attempts. Only when a send reports success does it wait 50 ms and reread the
     * text through getVersion, and success means that text equals mac exactly. Each getVersion
     * call can itself make three rounds, so a failing call can take several hundred milliseconds.
     */
    public boolean sendMacAddress(String mac) {
        byte[] data = buildMacPacket(mac);
        for (int i = 0; i < 3; i++) {
            if (connector.sendAdjustCoefficient(data)) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mac.equals(getVersion())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Layout: one header byte, 22 zero bytes, then the 12 address bytes
    private byte[] buildMacPacket(String address) {
        // The length 3 + 20 + 12 is 35, which equals 1 header byte, 22 zero bytes and 12 address
        // bytes; the zero loop restates Java's default array contents.
        byte[] packet = new byte[3 + 20 + 12];
        packet[0] = 1;
        for (int i = 0; i < 22; i++) {
            packet[1 + i] = 0;
        }
        // getBytes uses the platform default charset. The copy reads 12 bytes, so a string
        // yielding fewer throws ArrayIndexOutOfBoundsException, and any bytes past the twelfth are
        // dropped.
        byte[] value = address.getBytes();
        for (int i = 0; i < 12; i++) {
            packet[23 + i] = value[i];
        }
        return packet;
    }

    /**
     * Null or empty addresses are ignored. The flag becomes config.type, which onTry passes to
     * connector.connect. Replacing deviceConfig before starting means every try in this run uses
     * the new address.
     */
    public void startConnect(String deviceName, int flag) {
        if (deviceName != null && !deviceName.equals("")) {
            BluetoothDeviceConfig config = new BluetoothDeviceConfig();
            config.address = deviceName;
            config.type = flag;
            deviceConfig = config;
            connection.setTryCountMax(connectRetryCount);
            connection.setTimeoutSeconds(connectRetryInterval);
            connection.startConnect();
        }
    }

    /**
     * The connector's listeners are registered before the reconnector is created.
     * configureCounters is the same call that setEnabled(int, boolean) exposes.
     */
    private void initDevice() {
        connector = new BluetoothAudioConnector(SdkHelper.getInstance().getContext());
        connector.setDeviceListener(dataListener);
        connector.setStateListener(stateListener);
        connector.setRecordingListener(defaultEventListener);
        connector.configureCounters(30, false);
        connected = false;
        connection = new BluetoothReconnector(connectionCallback);
    }

    private DeviceStateListener defaultEventListener = new DeviceStateListener() {

        @Override
        public void onStop() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onRateChanged(int rate) {
        }

        @Override
        public void onLeadsChanged(int argLeads, int mode) {
        }

        @Override
        public void onGainChanged(int gain) {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }
    };

    @Override
    public boolean isReady() {
        return connector.isConnected();
    }

    private void dispatchSample(int sample) {
        if (dataSource != null) {
            dataSource.onInt(sample);
        }
    }

    private void dispatchSampleTriple(short value0, short value1, short value2) {
        if (dataSource != null) {
            dataSource.onShortTriple(value0, value1, value2);
        }
    }

    /**
     * The raw value is mapped through dataProcessor.findIndex and narrowed back to short before
     * being forwarded, so results outside the short range wrap around.
     */
    private void dispatchFilteredSample(short sample) {
        sample = (short) dataProcessor.findIndex(sample);
        if (dataSource != null) {
            dataSource.onShort(sample);
        }
    }

    /**
     * resume marks the link down and reports a lost connection to the reconnector. halt marks it
     * up and reports success with a null device. finish marks it down and reports a failed attempt
     * with a null error. Each path updates connected and notifies listeners before calling the
     * reconnector.
     */
    private DeviceState stateListener = new DeviceState() {

        @Override
        public void start() {
        }

        @Override
        public void setState(int argState) {
        }

        @Override
        public void resume() {
            markDisconnected();
            connection.onConnectionLost();
        }

        @Override
        public void pause() {
        }

        @Override
        public void halt() {
            markConnected();
            connection.onConnected((BluetoothDevice) null);
        }

        @Override
        public void finish() {
            markDisconnected();
            connection.onConnectFailed((BluetoothSocketStateListener.BT_CONNECT_FAILED_ERROR) null);
        }
    };

    private void markConnected() {
        connected = true;
        notifyStart();
    }

    private void markDisconnected() {
        connected = false;
        notifyStop();
    }

    @Override
    public void setHandler(Handler handler) {
        super.setHandler(handler);
    }

    /**
     * Returns the result of connector.confirmAccStart(), not the connected field.
     */
    @Override
    public boolean isConnected() {
        Log.d(EcgBluetoothDevice.class.getSimpleName(), "play");
        return connector.confirmAccStart();
    }

    @Override
    public boolean isRecording() {
        return connector.requestAccStart();
    }

    /**
     * Writes deviceId to the device after two gates. First, the name must pass
     * BluetoothEcgDevice.isValidDeviceName. Second, when the last header parsed with ecgType 0 and
     * a version text is known, the part after its last V must be at least VERSION. For example,
     * version "ECG V1.5" gives "1.5", and 1.5 >= 1.3, so the name is sent; "V1.2" returns false
     * without sending.
     */
    public boolean setBluetoothConnectedOk(String deviceId) {
        if (!BluetoothEcgDevice.isValidDeviceName(deviceId)) {
            return false;
        } else {
            if (ecgFlagOk && version != null && !version.equals("")) {
                String vvv = extractVersion(version);
                if (!isVersionSupported(vvv)) {
                    return false;
                }
            }
        }
        return connector.sendDeviceName(deviceId.getBytes());
    }

    /**
     * The connector is closed before the reconnector. connected is cleared directly here rather
     * than through markDisconnected, so this path does not call notifyStop.
     */
    @Override
    public void stop() {
        disconnectRequested = true;
        connected = false;
        connector.disconnect();
        connection.disconnect();
    }

    @Override
    public void resetProcessor() {
        dataProcessor.reset();
    }

    /**
     * writeData feeds dataProcessor, which getVersion and sendMacAddress read back. writeBuffer,
     * setLabel, setEnabled and setInverted store the replies that readCollectorInfo, readVersion,
     * isEnabled and readPacemakerCheckState wait for.
     */
    private DeviceControl dataListener = new DeviceControl() {
        @Override
        public void writeData(short[] data) {
            Log.d("EcgBluetoothDevice", "setRejust-----------------------");
            dataProcessor.parse(data);
        }

        @Override
        public void onLeadOff(boolean flag) {
            if (dataSource != null) {
                dataSource.onLeadOff(flag);
            }

        }

        @Override
        public void onPaceDetected(boolean flag) {
            if (dataSource != null) {
                dataSource.onPaceDetected(flag);
            }
        }

        @Override
        public void writeBuffer(short[] data) {
            // ecgFlagOk is cleared on every non-null buffer and set again only when the header
            // parses with ecgType 0, so it reflects the latest buffer. A config is stored, and the
            // global mode updated from its position, only when CollectorFactory returns one.
            if (data != null) {
                ecgFlagOk = false;
                EcgConfig config = CollectorFactory.createCollector(data);
                com.calnenex.ecg.protocol.EcgConfig packet = new com.calnenex.ecg.protocol.EcgConfig();
                if (packet.parseHeader(data)) {
                    if (packet.ecgType == 0) {
                        ecgFlagOk = true;
                    }
                }
                if (config != null) {
                    MhealthConfig.getInstance().setMode(config.getPosition());
                    collectorInfo = config;
                }
            }
        }

        @Override
        public void writeBlock(int marker, short[] sampleValues) {
            // The marker selects the block layout: 3 is one raw sample, 4 adds a filtered sample,
            // 5 adds a three-value triple instead, and 6 carries all three parts in five values.
            // Any other marker is dropped. The array must hold as many values as the layout reads,
            // for example five for marker 6.
            switch (marker) {
                case 3:
                    dispatchSample(sampleValues[0]);
                    break;
                case 4:
                    dispatchSample(sampleValues[0]);
                    dispatchFilteredSample(sampleValues[1]);
                    break;
                case 5:
                    dispatchSample(sampleValues[0]);
                    dispatchSampleTriple(sampleValues[1], sampleValues[2], sampleValues[3]);
                    break;
                case 6:
                    dispatchSample(sampleValues[0]);
                    dispatchFilteredSample(sampleValues[1]);
                    dispatchSampleTriple(sampleValues[2], sampleValues[3], sampleValues[4]);
                    break;
            }
        }

        @Override
        public void setSize(int size) {
        }

        @Override
        public void writeSamples(short[] buffer) {

        }

        @Override
        public void setLevel(int level) {
        }

        @Override
        public void setTimestamp(long timestamp) {
        }

        @Override
        public void setRange(int min, int max) {
        }

        @Override
        public void setRate(int rate) {
        }

        @Override
        public void setGain(int gain) {
            EcgConfig.getDefault().toPercent(gain);
        }

        @Override
        public void setEnabled(boolean enabled) {
            filterState = enabled;
        }

        @Override
        public void setChannel(int channel) {
        }

        @Override
        public void setLabel(String label) {
            version = label;
        }

        @Override
        public void setOffset(int index, int offset) {
        }

        @Override
        public void setInverted(boolean inverted) {
            pacemakerCheckState = inverted;
        }

        @Override
        public void reset() {
        }

        @Override
        public long getElapsed() {
            return 0L;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public void stop() {
            if (dataSource != null) {
                dataSource.onDataComplete();
            }
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "deviceTouchMarkEvent");
        }

        @Override
        public void start() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void onDataComplete() {
        }

        @Override
        public void readBuffer(short[] data) {
            // Samples are scaled by dataProcessor before they reach dataSource, and the scaled
            // array is what gets forwarded.
            data = dataProcessor.applyScale(data);
            if (dataSource != null) {
                dataSource.onShortArray(data);
            }
        }
    };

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
    public String getSerial() {
        return version;
    }

    /**
     * ecgFlagOk is written by writeBuffer and read by setBluetoothConnectedOk; disconnectRequested
     * is only set in stop.
     */
    @SuppressWarnings("unused")
    private boolean ecgFlagOk = false, disconnectRequested = false;
    private String version = "";
    private boolean filterState = false;

    @Override
    public boolean isActive() {
        return filterState;
    }

    private boolean pacemakerCheckState = false;

    public boolean isPacemakerCheckState() {
        return pacemakerCheckState;
    }

    /**
     * Clears version and sends requestDataSync. If setLabel has not filled version yet, it waits
     * 20 ms once. The result is left in version, where getSerial and setBluetoothConnectedOk read
     * it, rather than returned, so version may still be empty afterwards.
     */
    public void readVersion() {
        version = "";
        if (connector.requestDataSync()) {
            if (version.equals("")) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "get version:" + version);
        } else {
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "get no version");
        }
    }

    /**
     * Returns whether the query was sent, not the state itself. The state is whatever setInverted
     * stored within 20 ms, read through isPacemakerCheckState, and it stays false when no reply
     * came.
     */
    public boolean readPacemakerCheckState() {
        boolean isGetData = true;
        pacemakerCheckState = false;
        if (connector.confirmDeviceInfo()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "readPacemakerCheckState:" + pacemakerCheckState);
        } else {
            isGetData = false;
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "readPacemakerCheckState no answer");
        }
        return isGetData;
    }

    /**
     * true sends requestFlashInfo and false sends requestDeviceInfo. The outcome is only logged;
     * read the state back with readPacemakerCheckState.
     */
    public void setPacemakerCheck(boolean checked) {
        if (checked) {
            if (connector.requestFlashInfo()) {
                Log.d(EcgBluetoothDevice.class.getSimpleName(), "setPacemakerCheckOpen");
            }
        } else {
            if (connector.requestDeviceInfo()) {
                Log.d(EcgBluetoothDevice.class.getSimpleName(), "setPacemakerCheckClose");
            }
        }
    }

    /**
     * Same pattern as readPacemakerCheckState: the return value says whether confirmEcgStop was
     * sent, and the filter state is left in filterState, which stays false if no setEnabled reply
     * arrives within 20 ms.
     */
    @Override
    public boolean isEnabled() {
        boolean isGetData = true;
        filterState = false;
        if (connector.confirmEcgStop()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "readFilterState:" + filterState);
        } else {
            isGetData = false;
            Log.d(EcgBluetoothDevice.class.getSimpleName(), "readFilterState no answer");
        }
        return isGetData;
    }

    /**
     * checked true sends requestEcgStop and false sends requestEcgStart, matching the log labels
     * for opening and closing the filter.
     */
    @Override
    public void setEnabled(boolean checked) {
        if (checked) {
            if (connector.requestEcgStop()) {
                Log.d(EcgBluetoothDevice.class.getSimpleName(), "setFilterOpen");
            }
        } else {
            if (connector.requestEcgStart()) {
                Log.d(EcgBluetoothDevice.class.getSimpleName(), "setFilterClose");
            }
        }
    }

    /**
     * Does nothing when autoStart is set or the first state query is not sent. Otherwise it
     * queries again and drives the filter on when enableDebug is set and off when it is not. A
     * change request is sent only when the freshly read filterState differs from that target.
     */
    public void toggleFilter() {
        if (SdkHelper.getInstance().autoStart) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        if (SdkHelper.getInstance().enableDebug) {
            isEnabled();
            if (!filterState) {
                setEnabled(true);
            }
        } else {
            isEnabled();
            if (filterState) {
                setEnabled(false);
            }
        }
    }

    @Override
    public void setEnabled(int index, boolean enabled) {
        connector.configureCounters(index, enabled);
    }

    @Override
    public float readFloat(int index) {
        return connector.calculateDeviation(index);
    }

    @Override
    public String getDeviceId() {
        return connector.describeStatus();
    }

    @Override
    public long getTimestamp() {
        return connector.getElapsedTime();
    }

    /**
     * Every address that arrives as a message is connected with type 1.
     */
    @Override
    public void onMessage(String params) {
        startConnect(params, 1);
    }

    /**
     * Versions are compared as decimal numbers: "1.3" and "1.30" both equal 1.3 and pass. A string
     * Float.parseFloat rejects throws NumberFormatException.
     */
    public static boolean isVersionSupported(String string) {
        float min = verToFloat(VERSION);
        return verToFloat(string) >= min;
    }

    /**
     * Takes everything after the last uppercase V in the trimmed text: "ECG V1.5 " gives "1.5",
     * and text with no V gives null.
     */
    public static String extractVersion(String description) {
        String desc = description.trim();
        int offset = desc.lastIndexOf("V");
        if (offset == -1) {
            return null;
        }
        return desc.substring(offset + 1);
    }

    public static float verToFloat(String str) {
        str = str.trim();
        Log.i("EcgBluetoothDeviceSet", "---verToFloat-- get:" + str);
        return Float.parseFloat(str);
    }

    public BluetoothDevice getBluetoothDevice() {
        return connector.getDevice();
    }
}
