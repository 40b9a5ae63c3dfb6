/*
 * Each sample entering through addEcgData is copied, expanded to the full lead set, counted and,
 * under dataLock, fed to the pixel packager in EcgBrowserData, which hands reduced columns back
 * through onPixelData. drawFrame reads the channel buffers under the same lock, so dataLock guards
 * the buffers, counters and events shared by the feeding and drawing threads. Changes to width,
 * config, paper speed or scroll mode rebuild the buffers and reset the pen column. Nothing is
 * buffered until onSizeChanged has supplied a width.
 */
package com.calnenex.param.ecg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.calnenex.common.EcgConfig;
import com.calnenex.common.GridDrawer;
import com.calnenex.common.MySurfaceView;
import com.calnenex.common.ScreenGeometry;
import com.calnenex.common.TapHintOverlay;

import java.util.LinkedList;

/**
 * Live ECG view: multi-channel samples (offset removed) come in one at a time through addEcgData,
 * are reduced to one value per pixel column at the paper speed, and are drawn on paper grid at the
 * amplitude scale. With auto scroll the newest sample stays at the right, drawPointWidthMm short
 * of the edge; without it the pen sweeps from left to right over the old trace, leaving a gap of
 * that width ahead of it. Beats passed to addEvent give the heart rate shown on the view and sent
 * to the EcgEventListener.
 */
public class EcgBrowser extends MySurfaceView implements EcgPixelPackager.EcgPixelSource {
    /**
     * Opaque ARGB colours for the thin and thick lines of the paper grid.
     */
    static final int GRID_MINOR_COLOR = 0xFFF9D3CA;
    static final int GRID_MAJOR_COLOR = 0xFFF7A8AB;
    /**
     * Only the newest 64 beats are kept for labels; older ones are dropped from the front.
     */
    static final int MAX_EVENTS = 64;

    private final Object dataLock = new Object();
    private EcgConfig config = EcgConfig.getDefault();
    private ScreenGeometry screen = ScreenGeometry.getInstance();
    private EcgWaveDrawer drawer = new EcgWaveDrawer();
    private EcgBrowserData data = new EcgBrowserData();
    private EcgEventListener listener;
    private LinkedList<EcgEvent> events = new LinkedList<EcgEvent>();

    /**
     * Defaults are 10 mm/mV and 25 mm/s, and setScale changes both.
     */
    private float mmPerMv = 10f;
    private float mmPerSecond = 25f;
    /**
     * Width in mm of the gap ahead of the pen, converted to pixels by getPenGap.
     */
    private float drawPointWidthMm = 0f;
    /**
     * Spacing between baselines in mV; getBaseline converts it with mmPerMv.
     */
    private float channelSpace = 2f;
    private boolean simple = false;
    private boolean autoScroll = true;
    private boolean keepFirstBaseLineToCenter = false;
    private boolean analysis = false;
    private int ecgColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private Bitmap grid;
    /** Samples and pixel columns received since the last reset. */
    private long sampleCount = 0;
    /**
     * Columns received since the last buffer rebuild; in sweep mode, its remainder by the channel
     * capacity is the pen column.
     */
    private long pixelCount = 0;
    /**
     * Sample position of the previous beat, or -1 when there is none, in which case the next beat
     * gives no rate.
     */
    private long lastBeat = -1;
    private int heartRate = 0;
    private Paint wavePaint = new Paint();
    private Paint textPaint = new Paint();

    public EcgBrowser(Context context) {
        this(context, null);
    }

    public EcgBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        // Sets the drawer's amplitude factor from the default config before any setConfig.
        applyScale();
    }

    public void reset() {
        synchronized (dataLock) {
            sampleCount = 0;
            pixelCount = 0;
            lastBeat = -1;
            heartRate = 0;
            events.clear();
            // Rebuilding discards the drawn trace and resets pixelCount.
            rebuildBuffers();
        }
        if (listener != null) {
            listener.reset();
        }
        requestDraw();
    }

    public void setSimple(boolean simple) {
        this.simple = simple;
        // Dropping the cached grid makes the next frame draw the background in the new style.
        grid = null;
    }

    public void setConfig(EcgConfig config) {
        synchronized (dataLock) {
            this.config = config;
            // The amplitude factor depends on the config's scale factor, and the channel buffers
            // depend on its ECG type.
            applyScale();
            rebuildBuffers();
        }
        if (listener != null) {
            listener.onChannelChanged(getEcgNum());
        }
    }

    public void setEcgColor(int color) {
        this.ecgColor = color;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        grid = null;
    }

    /**
     * @param mmPerMv     amplitude scale
     * @param mmPerSecond paper speed
     */
    public void setScale(float mmPerMv, float mmPerSecond) {
        synchronized (dataLock) {
            // Only the paper speed changes samples per column, so buffers are rebuilt only when it
            // changes; a new amplitude just rescales the drawing.
            boolean speedChanged = this.mmPerSecond != mmPerSecond;
            this.mmPerMv = mmPerMv;
            this.mmPerSecond = mmPerSecond;
            applyScale();
            if (speedChanged) {
                rebuildBuffers();
            }
        }
        requestDraw();
    }

    public void setDrawPointWidthMm(float mm) {
        this.drawPointWidthMm = mm;
    }

    public void setAutoScroll(boolean autoScroll) {
        synchronized (dataLock) {
            this.autoScroll = autoScroll;
            // The two modes index the column buffer differently, so the trace is cleared.
            rebuildBuffers();
        }
    }

    public void setKeepFirstBaseLineToCenter(boolean keep) {
        this.keepFirstBaseLineToCenter = keep;
    }

    public void setEcgBrowserInteractive(EcgEventListener listener) {
        this.listener = listener;
    }

    /**
     * Space between channel baselines in millivolts.
     */
    public void setChannalSpaceHeigth(float mv) {
        this.channelSpace = mv;
    }

    public void setEcgAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    public int getHeartRate() {
        return heartRate;
    }

    /**
     * One sample of every channel. Four and eight stored leads are expanded to the derived leads.
     */
    public void addEcgData(short[] samples) {
        if (samples == null) {
            return;
        }
        // Expansion and buffering work on the copy, not on the caller's array.
        short[] copy = samples.clone();
        EcgConstant.ECG_TYPE type = config.getEcgType();
        // Expansion applies only when the array length matches the configured type; any other
        // length is buffered as given.
        if (type == EcgConstant.ECG_TYPE.ECG_8 && copy.length == 8) {
            copy = EcgConstant.computeTwelveLeads(copy);
        } else if (type == EcgConstant.ECG_TYPE.ECG_4 && copy.length == 4) {
            copy = EcgConstant.computeEightLeads(copy);
        }
        synchronized (dataLock) {
            // Counted even before buffers exist; drawEvents measures each beat's distance from the
            // newest sample with this count.
            sampleCount++;
            if (data.getChannelCache() != null) {
                data.addToPixelPackager(copy);
            }
        }
        requestDraw();
    }

    public void addWaveData(short[] samples) {
        addEcgData(samples);
    }

    /**
     * A beat at a sample position; two beats in a row give the heart rate.
     */
    public void addEvent(EcgEvent event) {
        int rate = 0;
        synchronized (dataLock) {
            events.add(event);
            if (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
            if (lastBeat >= 0 && event.position > lastBeat) {
                // Example: at 250 samples/s, beats at 1000 and 1200 give 60*250/200 = 75 bpm; a
                // beat at or before the previous position only becomes the new reference.
                rate = Math.round(60f * config.getSampleRate() / (event.position - lastBeat));
            }
            lastBeat = event.position;
        }
        if (rate > 0) {
            // The listener is notified outside dataLock.
            setHeartRate(rate, event.label);
        }
    }

    /**
     * No R wave found in time: the heart rate is cleared.
     */
    public void onRTimeout() {
        synchronized (dataLock) {
            // The next beat starts a new pair instead of being measured against a stale one.
            lastBeat = -1;
        }
        setHeartRate(0, "");
    }

    private void setHeartRate(int rate, String label) {
        heartRate = rate;
        if (listener != null) {
            // The rate is narrowed to short, and the boolean tells whether a valid rate is
            // present.
            listener.onResultReceived((short) rate, rate > 0, ecgColor, label);
        }
    }

    private void applyScale() {
        // mmPerMv times the screen Y scale gives pixels per mV; multiplying by the config scale
        // factor over 1000 gives the per-unit factor that toY applies to each raw sample.
        float pixelsPerMv = mmPerMv * screen.getYScale();
        drawer.setAmplitudeScale(pixelsPerMv * config.getScaleFactor() / 1000f);
    }

    private int getPenGap() {
        // Truncated to whole pixels, so 0 mm gives no gap.
        return (int) (drawPointWidthMm * screen.getXScale());
    }

    private void rebuildBuffers() {
        // Without a width or an ECG type there is nothing to size, and the old buffers stay.
        if (viewWidth <= 0 || config.getEcgType() == null) {
            return;
        }
        data.initEcgChannels(config.getEcgType(), viewWidth);
        data.initPixelPackager(this);
        // New buffers start empty, so the sweep pen restarts at column 0.
        pixelCount = 0;
    }

    @Override
    public float getOnePixelPackageNum() {
        // Samples per column. Example: at 500 samples/s, 25 mm/s and an X scale of 10, this is
        // 500/250 = 2.
        return config.getSampleRate() / (mmPerSecond * screen.getXScale());
    }

    @Override
    public float getmEcgSamplingFrequency() {
        return config.getSampleRate();
    }

    @Override
    public int getEcgNum() {
        return data.getChannelNum();
    }

    @Override
    public void onPixelData(short[] out) {
        // Each reduced column is appended to the channel buffers and advances the pen.
        data.addSamples(out);
        pixelCount++;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (dataLock) {
            viewWidth = w;
            viewHeight = h;
            // The cached grid has to match the new canvas size, so it is rebuilt on the next
            // frame.
            grid = null;
            rebuildBuffers();
        }
        TapHintOverlay.getInstance().setBounds(new Rect(0, 0, w, h));
        if (listener != null) {
            // Scales are passed in tenths: 10 mm/mV and 25 mm/s become 100 and 250.
            listener.onSizeChanged((int) (mmPerMv * 10), (int) (mmPerSecond * 10));
        }
    }

    @Override
    public void requestRender() {
        requestDraw();
    }

    @Override
    public void onLayoutReady() {
        requestDraw();
    }

    @Override
    public void onCreateSurface() {
        requestDraw();
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void drawFrame(Canvas canvas) {
        if (!simple) {
            // The grid bitmap is built once and reused until the size, background or style
            // changes.
            if (grid == null) {
                grid = GridDrawer.createGridBitmap(canvas.getWidth(), canvas.getHeight(),
                        screen.getXScale(), screen.getYScale(), backgroundColor,
                        GRID_MINOR_COLOR, GRID_MAJOR_COLOR);
            }
            if (grid != null) {
                canvas.drawBitmap(grid, 0, 0, null);
            } else {
                // Falls back to a plain fill when no bitmap could be created.
                canvas.drawColor(backgroundColor);
            }
        } else {
            canvas.drawColor(backgroundColor);
        }
        wavePaint.setColor(ecgColor);
        wavePaint.setStrokeWidth(2);
        synchronized (dataLock) {
            EcgPackageBuffer buffer = data.getChannelCache();
            if (buffer != null) {
                EcgChannel[] channels = buffer.getChannels();
                for (int i = 0; i < channels.length; i++) {
                    drawChannel(canvas, channels[i], getBaseline(i, canvas.getHeight()));
                }
            }
            if (analysis) {
                drawEvents(canvas, canvas.getHeight());
            }
        }
        // heartRate is read without the lock, and 0 hides the label.
        if (heartRate > 0) {
            textPaint.setColor(ecgColor);
            textPaint.setTextSize(5 * screen.getYScale());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("HR:" + heartRate, canvas.getWidth() - screen.getXScale() * 2,
                    6 * screen.getYScale(), textPaint);
        }
        TapHintOverlay.getInstance().draw(canvas);
    }

    int getBaseline(int channel, int height) {
        // Example: 2 mV spacing at 10 mm/mV and Y scale 10 gives 200 px, so baselines fall at 200,
        // 400 and on, or at height/2, height/2+200 and on when centred.
        float space = channelSpace * mmPerMv * screen.getYScale();
        if (keepFirstBaseLineToCenter) {
            return (int) (height / 2 + channel * space);
        }
        return (int) ((channel + 1) * space);
    }

    private void drawChannel(Canvas canvas, EcgChannel channel, int baseline) {
        int size = channel.size();
        // At least two values are needed to draw a line.
        if (size < 2) {
            return;
        }
        int gap = getPenGap();
        Path path = new Path();
        if (autoScroll) {
            // The newest value ends at viewWidth - gap. Example: width 800, gap 20 and 1000 values
            // put values 220..999 at x 0..779.
            int visible = Math.min(size, viewWidth - gap);
            int right = viewWidth - gap;
            for (int i = 0; i < visible; i++) {
                float x = right - visible + i;
                float y = toY(channel.get(size - visible + i), baseline);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
        } else {
            // The pen writes column pixelCount % width; columns just ahead of it stay blank.
            int pen = (int) (pixelCount % channel.capacity);
            boolean started = false;
            for (int x = 0; x < channel.capacity; x++) {
                // Before the buffer wraps, only the columns left of the pen hold data; after that,
                // every column does.
                boolean written = size >= channel.capacity || x < pen;
                boolean blank = x >= pen && x < pen + gap;
                // Skipping the pen column and the gap breaks the path, so the old trace is not
                // joined across the newest one.
                if (!written || blank || x == pen) {
                    started = false;
                    continue;
                }
                // Once full, the oldest value sits just right of the pen and the newest just left
                // of it. Example: with capacity 800 and pen 100, column 99 shows index 799 and
                // column 101 shows index 1.
                int logical = size >= channel.capacity ? (x - pen + channel.capacity) % channel.capacity : x;
                float y = toY(channel.get(logical), baseline);
                if (!started) {
                    path.moveTo(x, y);
                    started = true;
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        canvas.drawPath(path, wavePaint);
    }

    private float toY(short value, int baseline) {
        // Canvas y grows downwards, so positive values are drawn above the baseline.
        return baseline - value * drawer.amplitudeScale;
    }

    /**
     * Beat labels above the first channel, at the column of their sample position.
     */
    private void drawEvents(Canvas canvas, int height) {
        // Labels are placed only in scroll mode, where a column's distance from the right edge
        // fixes the age of its samples.
        if (!autoScroll || events.isEmpty()) {
            return;
        }
        float samplesPerPixel = getOnePixelPackageNum();
        int right = viewWidth - getPenGap();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(3 * screen.getYScale());
        textPaint.setTextAlign(Paint.Align.CENTER);
        int top = getBaseline(0, height) - (int) (mmPerMv * screen.getYScale());
        for (EcgEvent event : events) {
            // Example: at 2 samples per column, with sampleCount 5000 and a beat at 4800, the
            // label lands 100 columns left of the right edge.
            float x = right - (sampleCount - event.position) / samplesPerPixel;
            // Beats that have scrolled off, or that have no label, are skipped.
            if (x < 0 || x > right || event.label == null) {
                continue;
            }
            canvas.drawText(event.label, x, top, textPaint);
        }
    }
}
