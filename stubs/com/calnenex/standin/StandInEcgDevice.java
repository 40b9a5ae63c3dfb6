package com.calnenex.standin;

import com.calnenex.ecg.protocol.PacketCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the ECG recorder itself (the single-lead ECG patch with accelerometer, thermometer,
 * battery and lead-off detection that the app reaches over classic Bluetooth SPP, the BLE UART
 * service or an FTDI 0403:6015 USB-serial cable). It is a plain stand-in that speaks the frame
 * protocol as the project's own encoder (ecg.protocol.EcgPacketUtil) and parsers
 * (ecg.protocol.EcgPacketParser / PacketCodec, device3.PacketParser, ecg.protocol.EcgConfig)
 * define it: 0xFF, length, command, payload, checksum. It answers every well-formed command with
 * an answer frame (0x1F, 0) after any data reply, ignores frames with a bad checksum, and while
 * output is on streams single-lead ECG frames (type 0x00) of a synthetic heartbeat at the sample
 * rate it is given, with accelerometer/temperature/battery frames (type 0x06); the lead-off
 * flag stays clear (leads on). Transports: attach(in, out) for a socket's streams,
 * connect(Link) + receive(..) for any other carrier; the usb-serial stand-in port finds it
 * through plugInUsb(deviceName).
 */
public class StandInEcgDevice {

    /** Where the device's bytes go (the app's side of the link). */
    public interface Link {
        void send(byte[] bytes) throws IOException;

        void close();
    }

    private static final Map<String, StandInEcgDevice> USB_PORTS = new HashMap<String, StandInEcgDevice>();

    public static synchronized StandInEcgDevice atUsb(String usbDeviceName) {
        return USB_PORTS.get(usbDeviceName);
    }

    private final String address;
    private volatile String name;
    private String versionText = "ECG V1.4";
    /** 35-byte block: id 0x01, 20 coefficients, 2 scale bytes, 12-byte serial (0x1A reply). */
    private final byte[] serialBlock = new byte[35];
    private volatile int sampleRate = 200;
    private final int accRate = 25;
    private volatile int heartRate = 75;
    private final int battery = 3;
    private volatile int temperature = 365;
    private volatile boolean streaming = false;
    private boolean filterOn = false;
    private boolean pacemakerCheck = false;
    private long clockOffset = 0;

    private Link link;
    private Thread worker;
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private long ecgSent;
    private long accSent;
    /** Beats (a fraction of one) at sample phaseIndex, from where the heart rate last changed. */
    private double phaseStart;
    private long phaseIndex;

    public StandInEcgDevice(String address, String name, String serial) {
        this.address = address;
        this.name = name;
        serialBlock[0] = 1;
        setSerial(serial);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public synchronized void setSerial(String serial) {
        byte[] b = serial.getBytes();
        for (int i = 0; i < 12; i++) {
            serialBlock[23 + i] = i < b.length ? b[i] : 0;
        }
    }

    public synchronized String getSerial() {
        return new String(serialBlock, 23, 12);
    }

    public void setSampleRate(int hz) {
        sampleRate = hz;
    }

    /** The new rate goes on from the phase reached at the sample being sent, without a jump. */
    public synchronized void setHeartRate(int bpm) {
        phaseStart = phase(ecgSent);
        phaseIndex = ecgSent;
        heartRate = bpm;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public synchronized boolean isFilterOn() {
        return filterOn;
    }

    public synchronized boolean isLinked() {
        return link != null;
    }

    public void plugInUsb(String usbDeviceName) {
        synchronized (StandInEcgDevice.class) {
            USB_PORTS.put(usbDeviceName, this);
        }
    }

    /**
     * Serves a socket: reads commands from the app's output and writes frames to the app's input,
     * until either side closes.
     */
    public void attach(final InputStream fromApp, final OutputStream toApp) {
        connect(new Link() {
            @Override
            public void send(byte[] bytes) throws IOException {
                toApp.write(bytes);
                toApp.flush();
            }

            @Override
            public void close() {
                try {
                    toApp.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        });
        final Link attached = link;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                while (isLinkedTo(attached)) {
                    int n;
                    try {
                        n = fromApp.read(buffer);
                    } catch (IOException e) {
                        // a writer thread of the app ended; the pipe itself is still open
                        pause(10);
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    receive(buffer, n);
                }
                disconnectFrom(attached);
            }
        }, "StandInEcgDevice reader").start();
    }

    private synchronized boolean isLinkedTo(Link l) {
        return link == l;
    }

    public synchronized void connect(Link newLink) {
        disconnect();
        link = newLink;
        streaming = false;
        replies.clear();
        incoming.reset();
        final Link current = newLink;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(current);
            }
        }, "StandInEcgDevice " + address);
        worker.start();
    }

    /** Ends the link from the device side, as when it leaves range or is switched off. */
    public void disconnect() {
        Link l;
        synchronized (this) {
            l = link;
        }
        if (l != null) {
            disconnectFrom(l);
        }
    }

    private void disconnectFrom(Link l) {
        synchronized (this) {
            if (link != l) {
                return;
            }
            link = null;
            streaming = false;
        }
        l.close();
    }

    /** Bytes written by the app; whole frames are executed, a partial one waits for the rest. */
    public synchronized void receive(byte[] bytes, int length) {
        incoming.write(bytes, 0, length);
        byte[] data = incoming.toByteArray();
        int pos = 0;
        while (pos < data.length) {
            if (data[pos] != (byte) 0xFF) {
                pos++;
                continue;
            }
            if (pos + 1 >= data.length) {
                break;
            }
            int len = data[pos + 1] & 0xFF;
            if (len < 2 || len == 0xFF) {
                pos++;
                continue;
            }
            if (pos + len + 1 >= data.length) {
                break;
            }
            if (PacketCodec.checkSum(data, pos + 1)) {
                byte[] payload = new byte[len - 2];
                System.arraycopy(data, pos + 3, payload, 0, payload.length);
                execute(data[pos + 2], payload);
                pos += len + 2;
            } else {
                pos++;
            }
        }
        incoming.reset();
        incoming.write(data, pos, data.length - pos);
    }

    private void execute(byte cmd, byte[] p) {
        int param = p.length > 0 ? p[0] : 0;
        switch (cmd) {
            case 0x10: // output on (1) / off (0)
                if (param == 1) {
                    ecgSent = 0;
                    accSent = 0;
                    streamStart = System.currentTimeMillis();
                    streaming = true;
                } else {
                    streaming = false;
                }
                break;
            case 0x11: // rename
                name = new String(p);
                break;
            case 0x12: // ping: answered with the version text
                reply(frame((byte) 0x12, versionText.getBytes()));
                break;
            case 0x13: // device config: 1 lead, 200 Hz code, bandwidth 200, channel code 0, mode 0
                reply(frame((byte) 0x13, new byte[]{0, rateCode(), 0, 0, 0}));
                break;
            case 0x15: // flash pages used, three 7-bit groups
                reply(frame((byte) 0x15, new byte[]{0, 0, 0}));
                break;
            case 0x16: // set clock
                Calendar c = Calendar.getInstance();
                c.set(2000 + p[0], p[1] - 1, p[2], p[3], p[4], p[5]);
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                break;
            case 0x17: // device clock
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
                reply(frame((byte) 0x17, new byte[]{(byte) (now.get(Calendar.YEAR) - 2000),
                        (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                        (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                        (byte) now.get(Calendar.SECOND)}));
                break;
            case 0x18: // clear flash: 0 = done
                reply(frame((byte) 0x18, new byte[]{0}));
                break;
            case 0x19: // serial block written by the app
                if (p.length == serialBlock.length) {
                    System.arraycopy(p, 0, serialBlock, 0, p.length);
                }
                break;
            case 0x1A: // serial block read back
                reply(frame((byte) 0x19, serialBlock.clone()));
                break;
            case 0x1B: // gains: two 21-bit values
                reply(frame((byte) 0x1B, new byte[]{0, 1, 0, 0, 2, 0}));
                break;
            case 0x1D: // filter: 0 on, 1 off, 2 read (0 = on)
                if (param == 2) {
                    reply(frame((byte) 0x1D, new byte[]{(byte) (filterOn ? 0 : 1)}));
                } else {
                    filterOn = param == 0;
                }
                break;
            case 0x1E: // pacemaker check: 0 on, 1 off, 2 read (1 = on)
                if (param == 2) {
                    reply(frame((byte) 0x1E, new byte[]{(byte) (pacemakerCheck ? 1 : 0)}));
                } else {
                    pacemakerCheck = param == 0;
                }
                break;
            default:
                break;
        }
        reply(frame((byte) 0x1F, new byte[]{0}));
    }

    private byte rateCode() {
        switch (sampleRate) {
            case 100: return 0;
            case 128: return 1;
            case 256: return 3;
            case 500: return 4;
            case 512: return 5;
            default: return 2;
        }
    }

    private void reply(byte[] f) {
        replies.add(f);
    }

    /** Frame layout of EcgPacketUtil.buildFrame: checksum over length, command and payload. */
    static byte[] frame(byte cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xFF;
        f[1] = (byte) (payload.length + 2);
        f[2] = cmd;
        System.arraycopy(payload, 0, f, 3, payload.length);
        byte sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = sum == (byte) 0xFF ? (byte) 0xFE : sum;
        return f;
    }

    private long streamStart;

    /** The device's one sending thread: replies first, then the samples that are due. */
    private void serve(Link l) {
        while (isLinkedTo(l)) {
            try {
                byte[] r;
                while ((r = replies.poll()) != null) {
                    l.send(r);
                }
                if (streaming) {
                    sendDueFrames(l);
                }
            } catch (IOException e) {
                disconnectFrom(l);
                return;
            }
            pause(5);
        }
    }

    private void sendDueFrames(Link l) throws IOException {
        long elapsed = System.currentTimeMillis() - streamStart;
        long ecgDue = elapsed * sampleRate / 1000;
        long accDue = elapsed * accRate / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (ecgSent < ecgDue) {
            out.write(ecgFrame(sampleAt(ecgSent)), 0, 6);
            ecgSent++;
            if (accSent < accDue && ecgSent * accRate >= (accSent + 1) * sampleRate) {
                byte[] f = accFrame(accSent);
                out.write(f, 0, f.length);
                accSent++;
            }
        }
        if (out.size() > 0) {
            l.send(out.toByteArray());
        }
    }

    /** Type 0x00: one 12-bit sample (value + 2048) as 5 + 7 bits; bit 5 of the high byte (lead off) stays clear. */
    private byte[] ecgFrame(int value) {
        int u = Math.max(0, Math.min(4095, value + 2048));
        byte hi = (byte) ((u >> 7) & 0x1F);
        return frame((byte) 0x00, new byte[]{hi, (byte) (u & 0x7F)});
    }

    /** Type 0x06: battery code, 13-bit temperature (tenths of a degree), three 10-bit axes. */
    private byte[] accFrame(long n) {
        int sway = (int) Math.round(20 * Math.sin(2 * Math.PI * n / (double) accRate));
        int[] axes = {512 + sway, 512, 768};
        byte[] p = new byte[9];
        p[0] = (byte) battery;
        p[1] = (byte) ((temperature >> 7) & 0x3F);
        p[2] = (byte) (temperature & 0x7F);
        for (int i = 0; i < 3; i++) {
            p[3 + 2 * i] = (byte) ((axes[i] >> 7) & 0x07);
            p[4 + 2 * i] = (byte) (axes[i] & 0x7F);
        }
        return frame((byte) 0x06, p);
    }

    /**
     * Synthetic heartbeat in ADC units (about 273 units per mV at the default scale): P, Q, R, S
     * and T waves as Gaussian bumps within each beat.
     */
    public int sampleAt(long index) {
        double t = phase(index);
        double mv = wave(t, 0.20, 0.025, 0.15) + wave(t, 0.36, 0.008, -0.12) + wave(t, 0.39, 0.010, 1.10)
                + wave(t, 0.42, 0.010, -0.25) + wave(t, 0.65, 0.045, 0.30);
        return (int) Math.round(mv * 273);
    }

    private synchronized double phase(long index) {
        double beats = phaseStart + (index - phaseIndex) * heartRate / (60.0 * sampleRate);
        return beats - Math.floor(beats);
    }

    private static double wave(double t, double center, double width, double amplitude) {
        double d = (t - center) / width;
        return amplitude * Math.exp(-0.5 * d * d);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
