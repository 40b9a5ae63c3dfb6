/*
 * Connects a raw byte stream to ECG device logic. Incoming bytes enter through onBytes and go to a
 * ByteStreamDecoder built around an EcgPacketParser. Decoded packets come back to onData as a type
 * code plus a short array, and onData routes each type to the DeviceControl and
 * DeviceStateListener callbacks. Outgoing requests go through sendCommand, which records a command
 * id and a sub-command id, hands the write to a TimeoutRunner and spins until that runner finishes
 * or the timeout passes. commandId, subCommandId and lastReceiveTime are the state shared between
 * that sending side and the answer handling in onData. Subclasses supply the transport: the
 * connection checks, writing and closing.
 */
package com.calnenex.device2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnenex.common.Counter;
import com.calnenex.device3.Constants;
import com.calnenex.device3.DeviceControl;
import com.calnenex.device3.DeviceState;
import com.calnenex.device3.ResultListener;
import com.calnenex.device3.TimeoutRunner;
import com.calnenex.ecg.protocol.ByteSink;
import com.calnenex.ecg.protocol.ByteStreamDecoder;
import com.calnenex.ecg.protocol.DeviceStateListener;
import com.calnenex.ecg.protocol.EcgDataListener;
import com.calnenex.ecg.protocol.EcgPacketParser;
import com.calnenex.ecg.protocol.EcgPacketUtil;
import com.calnenex.ecg.protocol.ParserListener;
import com.calnenex.ecg.protocol.PacketCodec;

/**
 * Implements three callback roles at once: ByteSink for raw incoming chunks, and the parser and
 * data listener interfaces through which decoded packets arrive back in this object.
 */
public abstract class BluetoothEcgDevice implements ByteSink, ParserListener, EcgDataListener {

    private Context context;

    private EcgPacketParser parser;
    /**
     * Built in the constructor around parser with a buffer of Constants.BUFFER_SIZE; every chunk
     * passed to onBytes is fed into it.
     */
    private ByteStreamDecoder serialConnection;
    private DeviceControl deviceListener;
    private DeviceState stateListener;

    public static final boolean DEBUG = true;

    /**
     * Milliseconds, because sendCommand compares it with a System.currentTimeMillis difference; it
     * is static and non-final, so changing it affects every instance and every request method.
     */
    public static long COMMAND_TIMEOUT = 300;

    public static long POLL_INTERVAL = 100;

    /**
     * Marks "nothing pending" in commandId and subCommandId, and is passed as the sub-command by
     * requests that expect only an answer packet.
     */
    static final byte INVALID = (byte) 0xFF;
    /**
     * Character bounds used by isAlphanumeric, compared as signed bytes.
     */
    static final byte ZERO = '\0';
    static final byte DIGIT_0 = '0';
    static final byte DIGIT_9 = '9';
    static final byte UPPER_A = 'A';
    static final byte UPPER_Z = 'Z';
    static final byte LOWER_A = 'a';
    static final byte LOWER_Z = 'z';

    /**
     * Set by sendCommand's runnable just before writing, read when an answer packet (type 31)
     * arrives, and reset to INVALID only after a zero answer code.
     */
    private byte commandId = INVALID;
    /**
     * A value other than INVALID means a follow-up packet is expected; each onData case that
     * handles such a reply puts it back to INVALID and zeroes lastReceiveTime. While it holds 16,
     * sendCommand refuses every command except 16 with an INVALID sub-command.
     */
    private byte subCommandId = INVALID;
    private long lastRequestTime = 0;
    private long lastReceiveTime = 0;

    /**
     * Zero means no clock is running; message 4 sets it, and messages 5 and 6 clear it.
     */
    private long startTime = 0;

    /**
     * Mirrors the last onLeadOff value so that describeStatus can flag it.
     */
    private boolean contactLost = false;

    protected Counter ecgCounter;
    protected Counter accCounter;
    protected Counter byteCounterSec;
    protected Counter byteCounterMin;

    private DeviceStateListener recordingListener;

    /**
     * Non-null only while sendCommand is waiting; a type-31 packet reports its answer code to it.
     */
    private ResultListener answerCallback = null;

    /**
     * Receives every raw chunk after the decoder has been fed with it.
     */
    private ByteSink dataListener;

    public ByteSink getDataListener() {
        return dataListener;
    }

    /**
     * Dispatches state changes by msg.what to stateListener; the no-argument Handler constructor
     * binds it to the looper of the thread that constructs this object.
     */
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (stateListener != null) stateListener.start();
                    break;
                case 3:
                    if (stateListener != null) stateListener.pause();
                    break;
                // Codes 5 and 6 also clear the command tracking and the elapsed-time clock, so the
                // next session starts with nothing pending.
                case 5:
                    if (stateListener != null) stateListener.finish();
                    commandId = INVALID;
                    subCommandId = INVALID;
                    lastRequestTime = 0;
                    lastReceiveTime = 0;
                    startTime = 0;
                    break;
                case 6:
                    if (stateListener != null) stateListener.resume();
                    commandId = INVALID;
                    subCommandId = INVALID;
                    lastRequestTime = 0;
                    lastReceiveTime = 0;
                    startTime = 0;
                    break;
                case 4:
                    if (stateListener != null) stateListener.halt();
                    // Code 4 starts the clock that getElapsedTime measures.
                    startTime = System.currentTimeMillis();
                    break;
            }
        }
    };

    /**
     * The parser is created first because the decoder is built around it; both report back to this
     * object, and the counters exist before any byte can arrive.
     */
    public BluetoothEcgDevice(Context context) {
        this.context = context;
        parser = new EcgPacketParser();
        parser.setListener(this);
        serialConnection = new ByteStreamDecoder(Constants.BUFFER_SIZE, parser);
        serialConnection.setListener(this);
        initCounters();
    }

    public byte getSubCommandId() {
        return subCommandId;
    }

    @Override
    public void onEnd() {
        ready = true;
    }

    /**
     * Returns at once on null data; after that, handlers index data directly, so a type that reads
     * data[0] to data[5] needs at least that many entries.
     */
    @Override
    public void onData(int dataType, short[] data, int size) {
        if (data == null)
            return;
        long timestamp;
        int duration;
        switch (dataType) {
            // Types 0, 1, 2 and 12 forward the whole array and count one ECG packet whatever its
            // length; the rate callback runs only when deviceListener is set.
            case 0:
            case 1:
            case 2:
                if (deviceListener != null) {
                    deviceListener.readBuffer(data);
                    deviceListener.setSize(size);
                    if (recordingListener != null)
                        recordingListener.onRateChanged(size);
                }
                if (ecgCounter != null)
                    ecgCounter.addCount(1);
                break;
            case 11:
                // Three shorts are merged by PacketCodec.encode21Bit into one int, which is passed
                // on as the level.
                duration = PacketCodec.encode21Bit(data[0], data[1], data[2]);
                if (deviceListener != null)
                    deviceListener.setLevel(duration);
                break;
            case 18: // 设备名称
                if (deviceListener != null) {
                    // Keeps only the low 8 bits of each short, so 0x0041 becomes 'A' and any high
                    // byte is dropped.
                    char[] chars = new char[data.length];
                    for (int i = 0; i < chars.length; i++) {
                        chars[i] = (char) (data[i] & 0xff);
                    }
                    String nickName = new String(chars);
                    deviceListener.setLabel(nickName);
                    // Clearing the sub-command marks the awaited reply as received; the same
                    // pattern recurs in the reply cases below.
                    if (subCommandId != INVALID) {
                        subCommandId = INVALID;
                        lastReceiveTime = 0;
                    }
                }
                break;
            case 23: // 设备时间
                if (subCommandId != INVALID) {
                    subCommandId = INVALID;
                    lastReceiveTime = 0;
                }
                if (deviceListener != null) {
                    deviceListener.writeSamples(data);
                }
                EcgPacketUtil.decodeTimestamp(data);
                // Prints data[0] to data[5] in a date-time layout, so this packet needs at least
                // six entries.
                Log.d(getClass().getSimpleName(), "ID_READ_DEVICE_TIME --- " + data[0] + "-" + data[1] + "-" + data[2] + " " + data[3] + ":" + data[4] + ":" + data[5]);
                break;
            case 27:
                // Two values are built from data[0..2] and data[3..5], so this packet needs at
                // least six entries; both go to setRange and onLeadsChanged.
                int singleGain = PacketCodec.encode21Bit(data[0], data[1], data[2]);

                int doubleGain;

                doubleGain = PacketCodec.encode21Bit(data[3], data[4], data[5]);

                if (deviceListener != null)
                    deviceListener.setRange(singleGain, doubleGain);
                if (recordingListener != null)
                    recordingListener.onLeadsChanged(singleGain, doubleGain);

                break;
            case 21:
                if (subCommandId != INVALID) {
                    subCommandId = INVALID;
                    lastReceiveTime = 0;
                }

                // Only the first entry is used; the rest of the array is ignored.
                short version = data[0];

                if (deviceListener != null)
                    deviceListener.setGain(version);
                if (recordingListener != null)
                    recordingListener.onGainChanged(version);

                break;
            // On code 0, a pending sub-command leaves lastReceiveTime at zero because its
            // follow-up packet will settle it; otherwise the time is stamped. The callback and
            // setChannel get commandId before it is reset to INVALID, so resetting it first would
            // report INVALID. A non-zero code goes to setOffset and leaves commandId unchanged.
            case 31: // ID_ANSWER
                short ret = data[0];
                if (ret == (byte) 0x00) {
                    lastRequestTime = 0;
                    if (subCommandId != INVALID) {
                        lastReceiveTime = 0;
                    } else {
                        lastReceiveTime = System.currentTimeMillis();
                    }

                    if (answerCallback != null) {
                        answerCallback.onResult(commandId, ret);
                    }
                    if (deviceListener != null) {
                        deviceListener.setChannel(commandId);
                    }
                    commandId = INVALID;
                } else {
                    if (deviceListener != null) {
                        deviceListener.setOffset(commandId, ret);
                    }
                }
                Log.d(getClass().getSimpleName(), "ID_ANSWER msg:" + ret);
                break;
            case 30:
                if (deviceListener != null) {
                    boolean isFull = false;
                    // Only data[0] == 1 gives true; any other value gives false.
                    switch (data[0]) {
                        case 1:
                            isFull = true;
                            break;
                    }
                    deviceListener.setInverted(isFull);

                    if (subCommandId != INVALID) {
                        subCommandId = INVALID;
                        lastReceiveTime = 0;
                    }
                }
                break;
            case 29:
                if (deviceListener != null) {
                    boolean isStarted = false;
                    // Here the test is the other way round: only data[0] == 0 gives true.
                    switch (data[0]) {
                        case 0:
                            isStarted = true;
                            break;
                    }
                    deviceListener.setEnabled(isStarted);

                    if (subCommandId != INVALID) {
                        subCommandId = INVALID;
                        lastReceiveTime = 0;
                    }
                }
                break;
            case 19:
                if (deviceListener != null)
                    deviceListener.writeBuffer(data);
                if (subCommandId != INVALID) {
                    subCommandId = INVALID;
                    lastReceiveTime = 0;
                }
                break;
            // Carries no samples; it only refreshes the size and rate.
            case -1:
                if (deviceListener != null)
                    deviceListener.setSize(size);
                if (recordingListener != null)
                    recordingListener.onRateChanged(size);
                break;
            case 12:
                if (deviceListener != null) {
                    deviceListener.readBuffer(data);
                    deviceListener.setSize(size);
                    if (recordingListener != null)
                        recordingListener.onRateChanged(size);
                }
                if (ecgCounter != null)
                    ecgCounter.addCount(1);
                break;
            case 7:
                timestamp = EcgPacketUtil.decodeTimestamp(data);
                if (deviceListener != null) {
                    deviceListener.setTimestamp(timestamp);
                    deviceListener.setSize(size);
                    if (recordingListener != null)
                        recordingListener.onRateChanged(size);
                }
                break;
            case 8:
                // Stamps the receive time and forwards the array without touching any counter.
                lastReceiveTime = System.currentTimeMillis();
                if (deviceListener != null) {
                    deviceListener.readBuffer(data);
                    deviceListener.setSize(size);
                    if (recordingListener != null)
                        recordingListener.onRateChanged(size);
                }
                break;
            case 9:
                lastReceiveTime = System.currentTimeMillis();
                if (deviceListener != null)
                    deviceListener.onDataComplete();
                break;
            // Sends one single-element array per sample and counts each sample; for example, 25
            // samples give 25 readBuffer calls and add 25 to ecgCounter.
            case 15:
                if (deviceListener != null) {
                    // each sample is passed on separately
                    for (int i = 0; i < data.length; i++) {
                        deviceListener.readBuffer(new short[]{data[i]});
                    }
                    deviceListener.setSize(size);
                    if (recordingListener != null)
                        recordingListener.onRateChanged(size);
                }
                if (ecgCounter != null)
                    ecgCounter.addCount(data.length);
                break;
            // Passes the type on through writeBlock so the receiver can tell 3 from 4; these
            // packets are not counted.
            case 3:
            case 4:
                lastReceiveTime = System.currentTimeMillis();
                if (deviceListener != null) {
                    deviceListener.writeBlock(dataType, data);
                    deviceListener.setSize(size);
                    if (recordingListener != null)
                        recordingListener.onRateChanged(size);
                }
                break;
            // Same forwarding as above, and each packet adds one to accCounter.
            case 5:
            case 6:
            case 14:
                lastReceiveTime = System.currentTimeMillis();
                if (deviceListener != null) {
                    deviceListener.writeBlock(dataType, data);
                    deviceListener.setSize(size);
                    if (recordingListener != null)
                        recordingListener.onRateChanged(size);
                }
                if (accCounter != null)
                    accCounter.addCount(1);
                break;
            // The control code sits in data[0]; codes above 0x05 fall through, although the
            // receive time is still stamped.
            case 10:
                lastReceiveTime = System.currentTimeMillis();
                switch (data[0]) {
                    case 0x00:
                        // start
                        if (deviceListener != null)
                            deviceListener.start();
                        if (recordingListener != null)
                            recordingListener.onConnected();
                        break;
                    case 0x01:
                        // stop
                        notifyStopped();
                        break;
                    case 0x02:
                        if (deviceListener != null)
                            deviceListener.setLevel(-1);
                        break;
                    case 0x03:
                        if (deviceListener != null)
                            deviceListener.reset();
                        break;
                    case 0x04:
                        if (deviceListener != null)
                            deviceListener.writeData(null);
                        break;
                    case 0x05:
                        if (deviceListener != null)
                            deviceListener.setRange(-1, -1);
                        if (recordingListener != null)
                            recordingListener.onLeadsChanged(-1, -1);
                        break;
                }
                break;
            case 25:

                if (deviceListener != null)
                    deviceListener.writeData(data);
                if (subCommandId != INVALID) {
                    subCommandId = INVALID;
                    lastReceiveTime = 0;
                }

                Log.d(getClass().getSimpleName(), "ID_READ_ADJUST_COEFFICIENT_ANSWER ");

                break;
            case 24:
                // result is used only for the log line. A code of 0 calls onReset and 1 calls
                // onStop, while any other value reaches only setRate and the log.
                String result = "unknow";
                if (data[0] == (byte) 0x00) {
                    result = "ok";
                } else if (data[0] == (byte) 0x01) {
                    result = "fail";
                }

                short msg = data[0];
                if (subCommandId != INVALID) {
                    subCommandId = INVALID;
                    lastReceiveTime = 0;
                }
                if (deviceListener != null) {
                    deviceListener.setRate(msg);
                }
                if (recordingListener != null) {
                    if (msg == 0) {
                        recordingListener.onReset();
                    } else if (msg == 1) {
                        recordingListener.onStop();
                    }
                }

                Log.d(getClass().getSimpleName(), "ID_CLEAR_DEVICE_FLASH :" + result + ",msg=" + msg);

                break;
        }
    }

    public abstract boolean isPortOpen();

    /**
     * Empty hook that subclasses may override.
     */
    public void onInit() {

    }

    /**
     * Counts size rather than bytes.length, because only the first size bytes of the array are
     * meaningful.
     */
    @Override
    public void onBytes(byte[] bytes, int size) {
        serialConnection.feed(bytes, size);
        if (dataListener != null)
            dataListener.onBytes(bytes, size);
        if (byteCounterSec != null)
            byteCounterSec.addCount(size);
        if (byteCounterMin != null)
            byteCounterMin.addCount(size);
    }

    /**
     * A request with an INVALID sub-command waits only for the answer packet. One whose
     * sub-command equals its command also expects a follow-up packet of that type. For example,
     * requestDeviceTime sends 23/23: a zero answer leaves lastReceiveTime at 0, and the later
     * type-23 packet clears subCommandId.
     */
    public boolean requestFlashInfo() {
        return sendCommand((byte) 30, INVALID, EcgPacketUtil.buildStopCommand(), COMMAND_TIMEOUT);
    }

    public boolean requestDeviceInfo() {
        return sendCommand((byte) 30, INVALID, EcgPacketUtil.buildStartCommand(), COMMAND_TIMEOUT);
    }

    public boolean confirmDeviceInfo() {
        return sendCommand((byte) 30, (byte) 30, EcgPacketUtil.buildResetCommand(), COMMAND_TIMEOUT);
    }

    public boolean requestEcgStart() {
        return sendCommand((byte) 29, INVALID, EcgPacketUtil.buildEnableAlarmCommand(), COMMAND_TIMEOUT);
    }

    public boolean requestEcgStop() {
        return sendCommand((byte) 29, INVALID, EcgPacketUtil.buildQueryAlarmCommand(), COMMAND_TIMEOUT);
    }

    public boolean confirmEcgStop() {
        return sendCommand((byte) 29, (byte) 29, EcgPacketUtil.buildSetAlarmCommand(), COMMAND_TIMEOUT);
    }

    public boolean requestDataSync() {
        return sendCommand((byte) 18, (byte) 18, EcgPacketUtil.buildPingCommand(), COMMAND_TIMEOUT);
    }

    /**
     * 16 with an INVALID sub-command is the only pair that sendCommand still accepts while
     * subCommandId is 16.
     */
    public boolean requestAccStart() {
        return sendCommand((byte) 16, INVALID, EcgPacketUtil.buildQueryStatusCommand(), COMMAND_TIMEOUT);
    }

    /**
     * Sets subCommandId to 16, which blocks all other commands until an onData reply case clears
     * it, message 5 or 6 is handled, or disconnect runs.
     */
    public boolean confirmAccStart() {
        return sendCommand((byte) 16, (byte) 16, EcgPacketUtil.buildSetStatusCommand(), COMMAND_TIMEOUT);
    }

    public boolean requestEcgMode() {
        return sendCommand((byte) 19, (byte) 19, EcgPacketUtil.buildQueryIdCommand(), COMMAND_TIMEOUT);
    }

    public boolean requestAccMode() {
        return sendCommand((byte) 20, (byte) 20, EcgPacketUtil.buildQueryFlashCommand(), COMMAND_TIMEOUT);
    }

    public boolean confirmTimeSync() {
        return sendCommand((byte) 21, (byte) 21, EcgPacketUtil.buildQueryConfigCommand(), COMMAND_TIMEOUT);
    }

    public boolean requestDeviceTime() {
        return sendCommand((byte) 23, (byte) 23, EcgPacketUtil.buildQueryBatteryCommand(), COMMAND_TIMEOUT);
    }

    public boolean requestClearFlash() {
        return sendCommand((byte) 24, (byte) 24, EcgPacketUtil.buildQueryVersionCommand(), COMMAND_TIMEOUT);
    }

    /**
     * The builder takes the first six bytes that encodeTimestamp returns for the current time.
     */
    public boolean sendCurrentTime() {
        long timestamp = System.currentTimeMillis();
        byte[] timeBytes = EcgPacketUtil.encodeTimestamp(timestamp);
        return sendCommand((byte) 22, INVALID, EcgPacketUtil.buildSetTimeCommand(timeBytes[0], timeBytes[1], timeBytes[2], timeBytes[3], timeBytes[4], timeBytes[5]), COMMAND_TIMEOUT);
    }


    public abstract void writeBytes(byte[] bytes);

    /**
     * Returns false without sending unless the name is 1 to 16 alphanumeric bytes.
     */
    public boolean sendDeviceName(byte[] name) {
        if (!isValidPayload(name))
            return false;
        return sendCommand((byte) 17, INVALID, EcgPacketUtil.buildDataCommand(name), COMMAND_TIMEOUT);
    }

    public boolean sendAdjustCoefficient(byte[] bytes) {
        return sendCommand((byte) 25, INVALID, EcgPacketUtil.buildEcgDataCommand(bytes), COMMAND_TIMEOUT);//校准系数
    }

    public boolean requestCoefficients() {
        return sendCommand((byte) 26, (byte) 26, EcgPacketUtil.buildQuerySerialCommand(), COMMAND_TIMEOUT);
    }


    public boolean requestAdjustCoefficient() {
        return sendCommand((byte) 27, (byte) 27, EcgPacketUtil.buildQuerySampleCommand(), COMMAND_TIMEOUT);
    }

    /**
     * start and end are packed into one payload by PacketCodec.encodeIds.
     */
    public boolean sendTimeRange(int start, int end) {
        return sendCommand((byte) 28, (byte) 28, EcgPacketUtil.buildSetSampleCommand(PacketCodec.encodeIds(start, end)), COMMAND_TIMEOUT);
    }

    /**
     * Synchronizing on lock means an instance has only one command in flight, and other callers
     * block until it ends. The result is false when no connection exists, when the 16 rule refuses
     * the command, or when the timeout passes; otherwise it is the runner's isAnswered result.
     */
    private boolean sendCommand(final byte cmd, final byte subCmd, final byte[] bytes, long timeout) {
        synchronized (lock) {
            if (!isConnected()) {
                Log.i(getClass().getSimpleName(), "no bt connected");
                return false;
            }
            if (subCommandId == 16) {
                if (!(cmd == 16 && subCmd == INVALID)) {
                    return false;
                }
            }
            long st1 = System.currentTimeMillis();
            // The runnable sets both ids right before writing, so they are in place when the
            // answer packet is matched against commandId.
            TimeoutRunner r = new TimeoutRunner(new Runnable() {
                @Override
                public void run() {
                    commandId = cmd;
                    subCommandId = subCmd;
                    writeBytes(bytes);
                }
            }, cmd, timeout);
            // Registering the runner lets the type-31 handling in onData deliver the answer code
            // to it.
            setAnswerCallback(r);

            // busy-wait until the answer arrives or the timeout passes
            while (true) {
                if (r.isFinished()) {
                    long st2 = System.currentTimeMillis();
                    // The callback is cleared before the runner is stopped, so a late answer no
                    // longer reaches this runner.
                    setAnswerCallback(null);
                    r.stop();
                    return r.isAnswered();
                }
                // With COMMAND_TIMEOUT at 300, the method gives up once more than 300 ms have
                // passed since st1 and returns false.
                if (System.currentTimeMillis() - st1 > timeout) {
                    setAnswerCallback(null);
                    r.stop();
                    return false;
                }
            }
        }
    }

    public abstract boolean isConnected();

    /**
     * The monitor for sendCommand; as a field initializer it is set before the constructor body
     * runs.
     */
    private Object lock = new Object();

    /**
     * Closes the transport first, then clears the command tracking, tells deviceListener to close
     * and zeroes all four counters.
     */
    public void disconnect() {
        closeConnection();
        commandId = INVALID;
        subCommandId = INVALID;
        lastRequestTime = 0;
        lastReceiveTime = 0;
        if (deviceListener != null)
            deviceListener.close();
        resetCounters();
    }

    public DeviceControl getDeviceListener() {
        return deviceListener;
    }

    public void setDeviceListener(DeviceControl deviceListener) {
        this.deviceListener = deviceListener;
    }

    public abstract void closeConnection();

    /* 验证名称为数字或字母 */
    private boolean isValidPayload(byte[] payload) {
        if (payload == null || payload.length == 0)
            return false;
        // At most 16 bytes, the same limit that isValidDeviceName uses.
        if (payload.length > 16)
            return false;
        for (int i = 0; i < payload.length; i++) {
            if (!isAlphanumeric(payload[i]))
                return false;
        }
        return true;
    }

    /**
     * Each char is masked to its low 8 bits before the check, so a char of 0x0141 is tested as
     * 0x41 ('A') and passes.
     */
    public static boolean isValidDeviceName(String name) {
        if (name == null || name.equals(""))
            return false;
        if (name.length() > 16)
            return false;
        for (int i = 0; i < name.length(); i++) {
            if (!isAlphanumeric((byte) (name.charAt(i) & 0x00ff)))
                return false;
        }
        return true;
    }

    /**
     * The first test rejects everything outside '0' to 'z' (48 to 122), including negative bytes
     * from 0x80 to 0xFF. Gaps between the ranges, such as ':' (58) or '[' (91), fall through to
     * false.
     */
    public static boolean isAlphanumeric(byte b) {
        if (b > LOWER_Z || b < DIGIT_0)
            return false;
        if (b >= DIGIT_0 && b <= DIGIT_9)
            return true;
        if (b >= LOWER_A && b <= LOWER_Z)
            return true;
        if (b >= UPPER_A && b <= UPPER_Z)
            return true;
        return false;
    }

    /**
     * Returns milliseconds since message 4 was handled, or 0 while no clock is running.
     */
    public long getElapsedTime() {
        if (startTime == 0) {
            return 0;
        }
        return System.currentTimeMillis() - startTime;
    }

    public void setRecordingListener(DeviceStateListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    private void setAnswerCallback(ResultListener resultListener) {
        answerCallback = resultListener;
    }

    /** Counter部分 */
    public void configureCounters(int intervalSeconds, boolean debug) {
        if (ecgCounter != null) {
            ecgCounter.setDebug(debug);
            ecgCounter.setIntervalSeconds(intervalSeconds);
        }
        if (accCounter != null) {
            accCounter.setDebug(debug);
            accCounter.setIntervalSeconds(intervalSeconds);
        }
        if (byteCounterSec != null) {
            byteCounterSec.setDebug(debug);
        }
        if (byteCounterMin != null) {
            byteCounterMin.setDebug(debug);
            byteCounterMin.setIntervalSeconds(intervalSeconds);
        }
    }

    /**
     * Returns the ECG rate's deviation from expectedRate as a percentage, truncated toward zero to
     * one decimal. For example, 275 against 250 gives 0.1, then 100, then 10.0, and 225 gives
     * -10.0. A missing counter, an expectedRate of 0 or a zero countPerSecond all yield 0, which
     * avoids a division by zero.
     */
    public float calculateDeviation(int expectedRate) {
        if (ecgCounter == null || expectedRate == 0)
            return 0;
        float ratio = 0;
        if (ecgCounter.countPerSecond != 0) {
            ratio = (ecgCounter.countPerSecond - expectedRate) / (float) expectedRate;
            ratio = (int) (ratio * 1000) / 10f;
        }
        return ratio;
    }

    private float ratio = 0;

    private boolean ready = false;

    /**
     * Builds " bytes:<per-second> / <per-minute>" and then the ECG and acc counters, appending a
     * lead-off marker while contactLost is set.
     */
    public String describeStatus() {
        if (byteCounterMin != null) {
            float perSecond = byteCounterMin.countPerSecond;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" bytes:");
        sb.append(byteCounterSec != null ? byteCounterSec.toString() : " ").append(" / ");
        sb.append(byteCounterMin != null ? byteCounterMin.toString() : " ");
        if (ecgCounter != null)
            sb.append(" ecg:").append(ecgCounter.toString());
        if (accCounter != null)
            sb.append(" acc:").append(accCounter.toString());
        if (contactLost)
            sb.append("(脱落)");
        return sb.toString();
    }

    /**
     * ECG, acc and per-minute byte counters use 60-second intervals; the per-second byte counter
     * uses 1 second.
     */
    private void initCounters() {
        ecgCounter = new Counter("EcgCounter");
        ecgCounter.setIntervalSeconds(60);
        accCounter = new Counter("AccCounter");
        accCounter.setIntervalSeconds(60);
        byteCounterSec = new Counter("ByteCounterSec");
        byteCounterSec.setIntervalSeconds(1);
        byteCounterMin = new Counter("ByteCounterMin");
        byteCounterMin.setIntervalSeconds(60);
    }

    private void resetCounters() {
        if (ecgCounter != null)
            ecgCounter.reset();
        if (accCounter != null)
            accCounter.reset();
        if (byteCounterSec != null)
            byteCounterSec.reset();
        if (byteCounterMin != null)
            byteCounterMin.reset();
    }

    public void setStateListener(DeviceState stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Public; the same path runs when a type-10 packet carries code 0x01.
     */
    public void notifyStopped() {
        if (deviceListener != null)
            deviceListener.stop();
        if (recordingListener != null)
            recordingListener.onDisconnected();
    }

    public void setDataListener(ByteSink dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void onLeadOff(boolean isLeadOff) {
        contactLost = isLeadOff;
        if (deviceListener != null)
            deviceListener.onLeadOff(isLeadOff);
    }

    @Override
    public void onPaceDetected(boolean isDetected) {
        if (deviceListener != null)
            deviceListener.onPaceDetected(isDetected);
    }

    @Override
    public void onDataComplete() {
        if (deviceListener != null)
            deviceListener.onDataComplete();
    }

}
