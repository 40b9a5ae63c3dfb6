/*
 * Draws multi-channel ECG waveforms from an EcgRealtimePanel onto a surface, with a cached grid,
 * calibration markers with lead labels, a time axis, red mark triangles and analysis labels, and
 * lets the user pan, fling, zoom and jump between marks. Touch and fling input only add to the
 * scrollX and scrollY counters under dataLock; drawContent draws each frame with the current
 * offsets and then applies those counters, so a gesture shows up on the next frame. Horizontal
 * position is kept in offsetLeft (pixels) and mirrored in offsetSeconds (centre second relative to
 * the reader's view start), and syncOffset keeps the two in step and notifies listeners. openData
 * must run before the view is laid out, because onLayout reaches initOffset, which reads the
 * reader without a null check.
 */
package com.calnenex.param.ecg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.calnenex.common.GridDrawer;
import com.calnenex.common.MySurfaceView2;
import com.calnenex.common.ScreenGeometry;
import com.calnenex.common.TriangleDrawer;
import com.calnenex.common.cursor.CursorDataSource;
import com.calnenex.common.cursor.ScrollController;
import com.calnenex.common.cursor.TouchGestureHandler;
import com.calnenex.common.cursor.TouchGestureListener;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Also serves as the CursorDataSource for measurement cursors, the EcgDrawConfig target for
 * colours and spacing, and the RangeChangeListener of its own reader.
 */
public class EcgRealtimeRecordBrowser extends MySurfaceView2 implements CursorDataSource, EcgDrawConfig, RangeChangeListener {

    /**
     * Default and maximum sizes used by onMeasure: with no parent constraint the view asks for 800
     * by 50 pixels, and the maxima of Integer.MAX_VALUE do not limit it.
     */
    private int maxWidth3 = Integer.MAX_VALUE;
    private int maxHeight3 = Integer.MAX_VALUE;
    private int defaultWidth3 = 800;
    private int defaultHeight3 = 50;

    /**
     * Guards scrollX, scrollY, paused and the offset update in setOffsetSeconds, which the UI
     * thread, the drawing loop and the mark-jump worker threads all touch.
     */
    private Object dataLock = new Object();
    private TouchGestureHandler touchTracker = new TouchGestureHandler();
    /**
     * Formatted time at offsetSeconds; it is refreshed before each setExtDataPackage call, which
     * passes it on to interactiveCallback.
     */
    private String timeText = "";
    private IndexProvider moveCheckCallback;
    /**
     * Passed to the wave drawer's setMirrored on every frame, so a change shows on the next frame.
     */
    private boolean openReverse = false;
    private int layoutLeft;
    private int layoutRight;
    private int layoutTop;
    private int layoutBottom;
    /**
     * Colours baked into cacheBitmap; drawCache compares them with the current fields and redraws
     * the bitmap when any differs. cachedTagColor tracks gridBgColor, not tagColor.
     */
    private int cachedBgColor;
    private Bitmap cacheBitmap;
    private int cachedGridLineColor;
    private Object cacheLock = new Object();
    private int cachedTagColor;
    private EventCallback markNavigator = null;
    /**
     * Marks inside the current view, rebuilt by reader.collectMarkEvents whenever the offset
     * changes; drawMarks draws from a clone taken under this list's monitor.
     */
    private LinkedList<EcgMarkEvent> eventList = new LinkedList<>();
    private LinkedList<EcgResult> analysisList = new LinkedList<>();
    /**
     * Once true it stays true for the whole instance, so loadData reads mark events only once,
     * even across later openData calls.
     */
    private boolean dataLoaded = false;
    private Context context;
    private float fontSizeMm = 2;
    private EcgEventListener interactiveCallback = null;

    public String[] leadTitles = {"I", "II", "III"};
    public EcgRealtimePanel reader;
    private Rect boundsRect = new Rect();
    private EcgData dataSource = null;
    private GestureDetector gestureDetector;
    private ScrollController flingScroller;
    /**
     * 实时数据相关
     */
    private int offsetLeft = 0;
    private int offsetY = 0;
    /**
     * Second at the view centre, relative to reader.getViewStart(). It is -1 until initOffset
     * runs, and setOffsetSeconds and initOffset clamp it to 0..60.
     */
    private int offsetSeconds = -1;
    /**
     * Index given to openData. In initOffset, -1 means open at the end of the record.
     * setOffsetSeconds stores the whole second in it and skips reader.moveTo when the second has
     * not changed.
     */
    private long startPackage = 0;
    private boolean paused = false;
    private boolean initialized = false;

    /**
     * False by default, so onTouchEvent ignores all input until enableTouch is called.
     */
    private boolean touchEnabled = false;

    /**
     * Runs on a worker thread started by handleTap. Hiding the tip at the end matters: handleTap
     * refuses new jumps while the tip is shown.
     */
    Runnable previousMarkTask = new Runnable() {
        @Override
        public void run() {
            long packageNum = markNavigator.getPreviousMark().getEcgCount();
            try {
                setOffsetPackageNum(packageNum);
            } catch (UnknowFileException e) {
                e.printStackTrace();
            } catch (UnsupportedVersionException e) {
                e.printStackTrace();
            }
            tipHelper.hide();
        }
    };
    /**
     * Gestures only add to the scroll counters or the fling scroller; drawContent turns them into
     * offset changes on the next frame.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleTap(e);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Multi-pointer drags are consumed without moving, so a pinch handled by touchTracker
            // does not also pan.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
                return true;
            synchronized (EcgRealtimeRecordBrowser.this.dataLock) {
                // Compound assignment to an int truncates the float, so a distance of 3.7 adds 3
                // and a distance of -0.9 adds 0.
                EcgRealtimeRecordBrowser.this.scrollX += distanceX;
                EcgRealtimeRecordBrowser.this.scrollY += distanceY;
                return true;
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (EcgRealtimeRecordBrowser.this.dataLock) {
                // The fling velocity goes to flingScroller, which feeds distances back through
                // onScrollStep while drawContent calls advanceScroll.
                EcgRealtimeRecordBrowser.this.flingScroller.scrollBy(velocityX);
                return false;
            }
        }
    };
    /**
     * Starts at 1 rather than 0, so the first drawn frame takes the horizontal scroll branch once,
     * which also fills markNavigator and eventList.
     */
    private int scrollX = 1;
    private int scrollY = 1;

    private boolean scrollConsumed = false;

    private boolean flingPending = false;

    /**
     * Set to (0, 0, width, height) in refreshLayout; all drawing, scrolling and sample lookup is
     * measured against it.
     */
    private Rect viewRect = new Rect();

    /**
     * Strip along the bottom edge, 10 times the screen Y scale tall once mark events exist and
     * zero tall otherwise. Tap targets for the mark navigator and the tip box sit in it.
     */
    private Rect markRect = new Rect();

    private int channelGap = 20;

    /**
     * Its non-empty state works as the busy flag that handleTap checks before starting a mark
     * jump.
     */
    private LoadingHint tipHelper = new LoadingHint();
    private boolean analysisEnabled = true;

    /**
     * In edit mode it returns before creating gestureDetector and flingScroller, so those stay
     * null in layout previews; drawContent and onLayout also return early there.
     */
    public EcgRealtimeRecordBrowser(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setShowFPS(false);
        setName(getClass().getSimpleName());
        if (isInEditMode()) {
            return;
        }
        gestureDetector = new GestureDetector(context, gestureListener);
        // onScrollStep is called from flingScroller.advanceScroll, which drawContent calls while
        // holding dataLock, so the update to scrollX is serialised with the drag updates.
        flingScroller = new ScrollController(new ScrollController.ScrollListener() {

            @Override
            public void onScrollStep(float distance) {
                EcgRealtimeRecordBrowser.this.scrollX = (int) (EcgRealtimeRecordBrowser.this.scrollX + distance);
            }

            @Override
            public float getScrollSpeed() {
                // Uses the renderer's pixels per second as the speed, so it follows the current
                // horizontal zoom.
                return EcgRealtimeRecordBrowser.this.reader.getRenderer().getPixelsPerSecond();
            }

            @Override
            public void onDirectionChanged(int state) {
                if (interactiveCallback != null) {
                    interactiveCallback.onWidthChanged(state);
                }
            }

            @Override
            public void onScrollStart() {
                if (interactiveCallback != null) {
                    interactiveCallback.reset();
                }
            }

            @Override
            public void onScrollStop() {
                if (interactiveCallback != null) {
                    interactiveCallback.clearData();
                }
            }
        });
    }

    public void setOpenReverse(boolean openReverse) {
        this.openReverse = openReverse;
    }

    public boolean isOpenReverse() {
        return this.openReverse;
    }

    /**
     * Also decides whether refreshLayout gives the mark strip any height.
     */
    public boolean isReaderReady() {
        return reader != null && reader.hasMarkEvents();
    }

    /**
     * Needs reader to be set, which openData does before calling it.
     */
    public void loadData() throws IOException, UnknowFileException, UnsupportedVersionException {
        if (dataLoaded) {
            return;
        }
        reader.readMarkEvents();
        dataLoaded = true;
    }

    /**
     * Returns null when there is no reader or it has no mark events yet.
     */
    public LinkedList<EcgMarkEvent> getEvents() {
        if (isReaderReady()) {
            return reader.getMarkEvents();
        } else {
            return null;
        }
    }

    public void setFontSizeMm(float mm) {
        this.fontSizeMm = mm;
    }

    public void setEcgBrowserInteractive(EcgEventListener callback) {
        this.interactiveCallback = callback;
    }

    public void setMoveCheckLevelCallback(IndexProvider callback) {
        this.moveCheckCallback = callback;
    }

    /**
     * Turns the centre second into an absolute sample index, e.g. offsetSeconds 12, view start 100
     * and 250 Hz give (12 + 100) * 250 = 28000. It returns -1 before initOffset has run.
     */
    public long getmTimeIndex2PackageNum() {
        if (offsetSeconds == -1) {
            return -1;
        }
        return (long) ((offsetSeconds + reader.getViewStart()) * (reader.getmEcgSamplingFrequency()));
    }

    /**
     * Channel i has its baseline at (i + 1) * space + offsetY, where space = onePixelValue *
     * channelSpaceHeight truncated. For example 40 * 2 = 80 puts three channels at 80, 160 and 240
     * plus offsetY.
     */
    public void drawWaves(Canvas canvas) {
        Paint localPaint = new Paint();
        // The canvas is cleared first; when the grid is visible, drawCache paints the grid over
        // this.
        canvas.drawColor(backgroundColor);
        EcgWaveDrawer drawer = reader.getDataBuffer();
        drawer.setMirrored(openReverse);
        EcgChannel[] data = reader.getWaveData();
        int chs = reader.getEcgNum();
        double pixelValue = reader.getOnePixelValue();
        pixelValue *= channelSpaceHeight;
        int space = (int) pixelValue;

        // The grid goes down before the traces so the waveforms are drawn on top of it.
        if (gridVisible) {
            drawCache(canvas, viewRect.left, viewRect.top);
        }
        localPaint.setColor(ecgColor);
        localPaint.setAntiAlias(antiAlias);
        localPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < chs; i++) {
            int mid = (i) * space + space + offsetY;
            drawer.drawWaveRange(canvas, data[i], viewRect.left, viewRect.right, offsetLeft, mid, localPaint);
        }
        // Calibration markers and lead labels sit 1 mm (XScale pixels) in from the left edge, with
        // text FontSizeMm times the Y scale tall. leadTitles needs at least getEcgNum() entries.
        if (standRectVisible) {
            float tmp;
            /** 标定大小 */
            tmp = fontSizeMm * (reader.getRenderer().getScreenGeometry()).getYScale();

            float textSize = tmp;

            /** 标定偏移量 */
            int offset = (int) (1 * reader.getRenderer().getScreenGeometry().getXScale());
            for (int i = 0; i < chs; i++) {
                int mid = (i) * space + space + offsetY;
                localPaint.setColor(standLineColor);
                localPaint.setStyle(Paint.Style.STROKE);
                drawer.drawMarker(canvas, localPaint, viewRect.left + offset, mid, reader.getOnePixelValue());
                drawer.drawLabel(canvas, localPaint, viewRect.left + offset, mid, leadTitles[i], reader.getOnePixelValue(), textSize, tagColor);
            }
        }
    }

    /**
     * When a cached bitmap exists, the grid is redrawn into it only if a colour changed since the
     * last bake, then blitted at (ogLeft, ogTop). Without one (zero size at layout, no reader yet,
     * or after release), the grid is drawn straight onto the canvas every frame.
     */
    private void drawCache(Canvas canvas, int ogLeft, int ogTop) {
        synchronized (cacheLock) {
        if (cacheBitmap != null) {

            if (cachedBgColor != backgroundColor || cachedGridLineColor != gridLineColor || cachedTagColor != gridBgColor) {
                Canvas localCanvas = new Canvas(cacheBitmap);
                float screenW = reader.getScreenWidth();
                float screenH = reader.getScreenHeight();
                localCanvas.drawColor(backgroundColor);
                Paint mPaint = new Paint();
                GridDrawer.drawGrid(localCanvas, viewRect.width(), viewRect.height(), 0, viewRect.height(), screenW, screenH, mPaint, gridLineColor, gridBgColor);

                cachedBgColor = backgroundColor;
                cachedGridLineColor = gridLineColor;
                cachedTagColor = gridBgColor;
            }
            canvas.drawBitmap(cacheBitmap, ogLeft, ogTop, null);
        } else {
            canvas.drawColor(backgroundColor);
            Paint localPaint = new Paint();
            float screenW = reader.getScreenWidth();
            float screenH = reader.getScreenHeight();
            GridDrawer.drawGrid(canvas, getWidth(), getHeight(), ogTop, ogTop + getHeight(), screenW, screenH, localPaint, gridLineColor, gridBgColor);
        }
        }
    }

    /**
     * The bitmap is only ever replaced to grow: a bitmap of 800x300 is kept for a request of
     * 600x300 but is recycled and rebuilt for 1000x300. Sizes of zero or less are ignored.
     */
    private void updateCache(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        synchronized (cacheLock) {
            if (cacheBitmap != null) {
                if (cacheBitmap.getHeight() < height || cacheBitmap.getWidth() < width) {
                    cacheBitmap.recycle();
                    cacheBitmap = null;
                } else {
                    return;
                }
            }
            // With no reader yet nothing is created, and drawCache keeps drawing the grid directly
            // until a later layout succeeds.
            if (reader != null) {
                cacheBitmap = GridDrawer.createGridBitmap(width, height, reader.getScreenWidth(), reader.getScreenHeight(), backgroundColor, gridLineColor, gridBgColor);
                cachedBgColor = backgroundColor;
                cachedGridLineColor = gridLineColor;
                cachedTagColor = gridBgColor;
            }
        }
    }

    /**
     * The steps run in order: build the reader and attach this view as its range listener, prepare
     * axis labels, hand over the motion callback, pick lead titles for the ECG type, read marks,
     * then set up the mark navigator from the mark count, start time and sampling rate. handleTap
     * does nothing until the navigator exists.
     */
    public void openData(EcgData dataSource, long index, IndexCallback moveCallback) throws IOException, UnknowFileException, UnsupportedVersionException {
        this.startPackage = index;
        this.dataSource = dataSource;
        reader = new EcgRealtimePanel(this.dataSource, index, moveCallback);
        reader.setListener(this);
        reader.updateAxisLabels();
        // moveCheckCallback is read here, so setMoveCheckLevelCallback must be called before
        // openData for the reader to receive it.
        reader.setAccSensor(moveCheckCallback);
        leadTitles = EcgConstant.ECG_TYPE.getEcgTypeLeadTitle(reader.getEcgType());
        touchTracker.setListener(ecgListener);

        float frequency = reader.getmEcgSamplingFrequency();

        loadData();
        markNavigator = new EventCallback();
        markNavigator.init(reader.getMarkCount(), reader.getFileStartTime(), frequency);
    }

    /**
     * Centres the given second, which is relative to the record. The reader moves only when the
     * whole second differs from the last one. For example, 130.5 s with view start 100, 25 px/s
     * and width 800 gives offsetLeft = -(762 - 400) = -362.
     */
    public void setOffsetSeconds(float seconds) throws UnknowFileException, UnsupportedVersionException {
        synchronized (dataLock) {
            if (this.startPackage != (int) seconds) {
                this.startPackage = (int) seconds;
                reader.moveTo(this.startPackage);
                offsetSeconds = (int) (seconds - reader.getViewStart());
                offsetSeconds = offsetSeconds < 0 ? 0 : offsetSeconds;
                // The relative second is clamped to 0..60, e.g. 75 becomes 60 and -3 becomes 0.
                offsetSeconds = offsetSeconds <= 60 ? offsetSeconds : 60;
                timeText = reader.formatTimeAt(offsetSeconds);
                setExtDataPackage(offsetSeconds);
                reader.onIndexChanged(offsetSeconds);
            }
            // offsetLeft is recomputed from the fractional seconds even when the reader did not
            // move, so repeated calls within one second still place the view exactly.
            offsetLeft = -((int) ((seconds - reader.getViewStart()) * reader.getRenderer().getPixelsPerSecond()) - viewRect.width() / 2);
            reader.collectMarkEvents(offsetLeft, viewRect.left, viewRect.right, eventList);
            reader.findPrevAndNextEvent(offsetLeft, viewRect.left, viewRect.right, markNavigator);
        }
    }

    /**
     * Adds the view start to the right edge expressed in relative seconds, e.g. (800 + 362) / 25 =
     * 46.48 plus view start 100 gives 146.48.
     */
    public float getScreenRightSeconds() {
        return pixelsToSeconds(offsetLeft, viewRect.right) + reader.getViewStart();
    }

    public float getScreenRightPoint() {
        // Holds the buffer column at the right edge, not a time; the result scales it by samples
        // per pixel.
        int seconds = viewRect.left - offsetLeft + viewRect.width();
        return seconds * reader.getOnePixelPackageNum();
    }

    public void setOffsetPackageNum(long packageNum) throws UnknowFileException, UnsupportedVersionException {
        // Converts samples to seconds by the sampling rate, e.g. 28000 at 250 Hz gives 112.
        setOffsetSeconds((packageNum / reader.getmEcgSamplingFrequency()));
    }

    /**
     * Runs only on the first layout, once viewRect has a width. A start of -1 means show the end,
     * e.g. total length 600, width 800 and 25 px/s give 600 - 400/25 - 1 = 583.
     */
    private void initOffset() {
        if (initialized) {
            return;
        }
        initialized = true;
        int seconds;
        if ((int) startPackage == -1) {
            float screenSecond = viewRect.width() / 2 / reader.getRenderer().getPixelsPerSecond();
            seconds = (int) (reader.getTotalLength() - screenSecond - 1.0F);
        } else {
            seconds = (int) startPackage;
        }
        offsetSeconds = seconds;
        offsetSeconds = (int) (offsetSeconds - reader.getViewStart());
        offsetSeconds = offsetSeconds < 0 ? 0 : offsetSeconds;
        offsetSeconds = offsetSeconds <= 60 ? offsetSeconds : 60;
        // Same centring formula as applyCenterOffset: the centre second lands at viewRect.width()
        // / 2.
        offsetLeft = -((int) (offsetSeconds * reader.getRenderer().getPixelsPerSecond()) - this.viewRect.width() / 2);
        timeText = reader.formatTimeAt(offsetSeconds);
        setExtDataPackage(offsetSeconds);
        reader.onIndexChanged(offsetSeconds);
    }

    public String formatTime(long packageNum) {
        return reader.formatSampleTime(packageNum);
    }

    public long getFileDataNum() {
        return reader.getTotalLength();
    }

    /**
     * Draws one full frame into a new bitmap of the view's size. Because it goes through
     * drawContent, it also applies any pending scroll and zoom, like a normal frame.
     */
    public Bitmap getCache() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawContent(canvas);
        return bitmap;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    /**
     * Nothing is handled while the reader is loading. An active selection takes every event;
     * otherwise touchTracker sees the event first, and the gesture detector sees it only if no
     * zoom callback locked touch during this event. The lock is cleared for the next event. A
     * reader must exist once touch is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (!reader.loading) {
            if (selectionHelper.isActive()) {
                selectionHelper.onTouchEvent(event);
                return true;
            }
            touchTracker.onTouchEvent(event);

            if (!touchActive) {
                gestureDetector.onTouchEvent(event);
            }
            unlockTouch();
            return true;
        }
        return false;
    }

    /**
     * hitTest result 1 jumps to the previous mark and 2 to the next; any other value is ignored. A
     * jump is refused while the tip is showing, so only one runs at a time.
     */
    public void handleTap(MotionEvent e) {
        if (markNavigator == null) {
            return;
        }
        switch (markNavigator.hitTest(e)) {
            case 1:
                if (!tipHelper.isEmpty()) {
                    return;
                }
                tipHelper.show("跳转到上一个标记");
                // Runs off the UI thread; setOffsetSeconds then competes for dataLock with the
                // drawing loop.
                new Thread(previousMarkTask, "read previous mark ").start();
                break;
            case 2:
                if (!tipHelper.isEmpty()) {
                    return;
                }
                tipHelper.show("跳转到下一个标记");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long packageNum = markNavigator.getNextMark().getEcgCount();
                        try {
                            setOffsetPackageNum(packageNum);
                        } catch (UnknowFileException e) {
                            e.printStackTrace();
                        } catch (UnsupportedVersionException e) {
                            e.printStackTrace();
                        }
                        tipHelper.hide();
                    }
                }, "read next mark ").start();
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        getDisplayData();
    }

    public void getDisplayData() {
    }

    /**
     * Width defaults to defaultWidth3 and height to defaultHeight3, each capped by its maximum
     * through the three-argument resolveSize below.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getDisplayData();
        int defaultSize = defaultWidth3;
        int maxSize = maxWidth3;
        int width = resolveSize(defaultSize, maxSize, widthMeasureSpec);
        defaultSize = defaultHeight3;
        maxSize = maxHeight3;
        int height = resolveSize(defaultSize, maxSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * AT_MOST takes the smallest of default, spec and maximum (e.g. 800, 600 and MAX gives 600).
     * EXACTLY uses the spec size and ignores the maximum. UNSPECIFIED takes the smaller of default
     * and maximum. Any other mode keeps the default.
     */
    @Override
    protected int resolveSize(int size, int maxSize, int spec) {
        final int specMode = View.MeasureSpec.getMode(spec);
        final int specSize = View.MeasureSpec.getSize(spec);

        int result = size;

        switch (specMode) {
            case View.MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                result = Math.min(result, maxSize);
                break;

            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;

            case View.MeasureSpec.UNSPECIFIED:
                result = Math.min(size, maxSize);
                break;
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            layoutLeft = 0;
            layoutRight = getWidth();
            layoutTop = 0;
            layoutBottom = getHeight();
        }
        // The bounds are reset to the full view on every layout, whether or not changed is set.
        layoutLeft = 0;
        layoutRight = getWidth();
        layoutTop = 0;
        layoutBottom = getHeight();
        if (isInEditMode()) {
            return;
        }
        getDisplayData();

        // Rebuilds viewRect, markRect and the grid cache, runs the one-time initOffset and resyncs
        // the centre second.
        refreshLayout();


        boundsRect.set(layoutLeft, layoutTop, layoutRight, layoutBottom);

    }

    public void scrollVertical(float distance) {
        synchronized (dataLock) {
            scrollY += distance;
        }
    }

    /**
     * Feeds the distance both to the fling scroller and straight into scrollX, so drawContent
     * applies it on the next frame as well.
     */
    public void scrollHorizontal(int distance) {
        synchronized (dataLock) {
            flingScroller.scrollBy(distance);
            scrollX += distance;
        }
    }

    /**
     * Draws with the current offsets, then applies the scroll gathered since the last frame so the
     * next frame shows it, then applies any pending horizontal zoom. Nothing is drawn while
     * paused.
     */
    @Override
    public void drawContent(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        synchronized (dataLock) {
            if (paused) {
                return;
            }
        }
        drawWaves(canvas);
        float textSize = reader.getRenderer().getScreenGeometry().getYScale();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        reader.drawTimeAxis(canvas, viewRect, offsetLeft, textSize, fontSizeMm);
        drawMarks(canvas);
        drawAnalysis(canvas);

        selectionHelper.drawHandlers(canvas);
        tipHelper.draw(canvas);

        synchronized (dataLock) {
            // Lets the fling scroller add its next step to scrollX before the counter is consumed.
            flingScroller.advanceScroll();
            if (scrollX != 0) {

                // When canScrollX is true, the move is done only by shifting offsetLeft inside the
                // buffer the reader already holds.
                if (canScrollX(scrollX)) {
                    offsetLeft -= scrollX;
                    syncOffset();
                } else {
                    try {
                        // Otherwise the reader is asked to move its buffer. A failed move halts
                        // the fling, so a fling stops at the edge of the data instead of retrying
                        // every frame.
                        boolean moved = scrollByPixels(scrollX);
                        if (moved) {
                            syncOffset();
                        } else {
                            flingScroller.halt();
                        }
                    } catch (UnknowFileException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "未知文件格式！", Toast.LENGTH_LONG).show();
                    } catch (UnsupportedVersionException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "不支持的文件版本！", Toast.LENGTH_LONG).show();
                    }
                }
                reader.findPrevAndNextEvent(offsetLeft, viewRect.left, viewRect.right, markNavigator);
                reader.collectMarkEvents(offsetLeft, viewRect.left, viewRect.right, eventList);
                scrollX = 0;
            }
            if (scrollY != 0) {
                // offsetY changes only when canScrollY returns false; a move it flags as pushing
                // the channel stack out of view is dropped, and the counter is still reset.
                if (!canScrollY(scrollY)) {
                    offsetY -= scrollY;
                    syncOffset();
                }
                scrollY = 0;
            }
        }
        try {
            // Runs after the scroll block, so a zoom and a pan in the same frame are applied in
            // that order.
            applyPendingOffset();
        } catch (UnknowFileException e) {
            e.printStackTrace();
            Toast.makeText(context, "未知文件格式！", Toast.LENGTH_LONG).show();
        } catch (UnsupportedVersionException e) {
            e.printStackTrace();
            Toast.makeText(context, "不支持的文件版本！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The reader gets offsetLeft - scrollX, the position the scroll would reach. After a
     * successful move, offsetLeft is re-based on the new buffer: with 3000 waves and width 800,
     * backward gives -1500 and forward gives -(1500 - 800) = -700.
     */
    private boolean scrollByPixels(int distance) throws UnknowFileException, UnsupportedVersionException {
        boolean moved = false;
        if (distance < 0) {
            moved = reader.scrollBackward(offsetLeft - scrollX);
            if (moved) {
                offsetLeft = -(reader.getWaveCount() / 2);
            }
        } else if (distance > 0) {
            moved = reader.scrollForward(offsetLeft - scrollX, viewRect.width());
            if (moved) {
                offsetLeft = -(reader.getWaveCount() / 2 - viewRect.width());
            }
        }
        return moved;

    }

    /**
     * A true result from reader.isOutOfView lets drawContent shift offsetLeft locally instead of
     * asking the reader to move.
     */
    private boolean canScrollX(int distance) {
        return reader.isOutOfView(offsetLeft, distance, viewRect.width());
    }

    /**
     * For an upward drag (negative) it is true when the first baseline would fall below the
     * bottom. For example offsetY 0, space 80, bottom 300 and distance -250 give 0 + 250 + 80 =
     * 330 > 300. For a downward drag it is true when the last baseline, s * space + offsetY, would
     * rise above the top.
     */
    private boolean canScrollY(int distance) {
        int s = reader.getEcgNum();
        double pixelValue = reader.getOnePixelValue();
        pixelValue *= channelSpaceHeight;
        int space = (int) pixelValue;
        return distance < 0 ? offsetY - distance + space > viewRect.bottom :
                distance > 0 ? s * space + offsetY - distance < viewRect.top : false;
    }

    /**
     * Sends the interactive callback the value and moving flag at the given index, plus the
     * absolute second built from offsetSeconds. All callers pass offsetSeconds and set timeText
     * first.
     */
    public void setExtDataPackage(int timeIndex) {
        int num = (int) (reader.getViewStart() + offsetSeconds);
        short value = reader.getTempValue(timeIndex);
        boolean flag = reader.isMoving(timeIndex);
        if (interactiveCallback != null) {
            interactiveCallback.onResultReceived(value, flag, num, timeText);
        }
    }

    private void drawMarks(Canvas canvas) {
        LinkedList<EcgMarkEvent> localEventList;
        synchronized (eventList) {
            // The snapshot is taken under the list's monitor, so drawing works on a fixed copy
            // while other calls rebuild eventList.
            localEventList = (LinkedList<EcgMarkEvent>) eventList.clone();
        }
        if (localEventList == null) {
            return;
        }
        if (localEventList.isEmpty()) {
            return;
        }
        EcgDisplayInfo info = reader.getRenderer();
        float mEcgSamplingFrequency = reader.getmEcgSamplingFrequency();
        paint.reset();
        int radius = (int) (ScreenGeometry.getInstance().getXScale() * 1);
        float top = viewRect.bottom - radius;
        float bottom = viewRect.bottom;
        for (EcgMarkEvent event : localEventList) {
            long position = event.getEcgCount();
            // Sample position to screen x: (sample - viewStart * rate) / samplesPerPixel +
            // offsetLeft. For example (28000 - 100 * 250) / 10 - 362 = -62, just off the left
            // edge.
            int x = (int) ((position - reader.getViewStart() * mEcgSamplingFrequency) / info.getSamplesPerPixel()) + offsetLeft;
            int left = viewRect.left + x;
            // Each mark is a red upward triangle 1 mm (XScale pixels) wide and tall, sitting on
            // the bottom edge.
            TriangleDrawer.drawUpTriangle(canvas, left - radius / 2, top, viewRect.left + x + radius / 2, bottom, Color.RED, paint);
        }
    }

    public boolean isEcgAnalysis() {
        return analysisEnabled;
    }

    public void setEcgAnalysis(boolean analysis) {
        this.analysisEnabled = analysis;
    }

    private void drawAnalysis(Canvas canvas) {
        // Collection runs even when analysis is off; the flag is passed so the reader can act on
        // it before this method returns.
        reader.collectEcgEvents(offsetLeft, viewRect.left, viewRect.right, analysisList, analysisEnabled);
        if (!analysisEnabled) {
            return;
        }
        if (analysisList.isEmpty()) {
            return;
        }
        EcgDisplayInfo header = reader.getRenderer();
        float mEcgSamplingFrequency = reader.getmEcgSamplingFrequency();
        paint.reset();
        paint.setTextSize(header.getScreenGeometry().yToPixels(2));
        int top = (int) header.getScreenGeometry().yToPixels(5);
        paint.setTextAlign(Paint.Align.CENTER);
        for (EcgResult result : analysisList) {
            long timestamp = result.timestamp;
            // Uses the same sample-to-x mapping as drawMarks.
            int x = (int) ((timestamp - reader.getViewStart() * mEcgSamplingFrequency) / header.getSamplesPerPixel()) + offsetLeft;
            float left = viewRect.left + x;
            // Four white copies offset by one pixel form an outline, so the black label stays
            // readable over the grid and traces. Text is 2 mm tall with its baseline 5 mm below
            // the top.
            paint.setColor(Color.WHITE);
            canvas.drawText(result.label, left + 1, viewRect.top + top, paint);
            canvas.drawText(result.label, left - 1, viewRect.top + top, paint);
            canvas.drawText(result.label, left, viewRect.top + top + 1, paint);
            canvas.drawText(result.label, left, viewRect.top + top - 1, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(result.label, left, viewRect.top + top, paint);
        }
    }

    /**
     * Relative seconds at a screen pixel: (pixel - offset) / px per second, e.g. (800 + 362) / 25
     * = 46.48.
     */
    public float pixelsToSeconds(int offset, int pixel) {
        return (-offset + pixel) / reader.getRenderer().getPixelsPerSecond();
    }

    public Rect getRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * The order matters: viewRect must be set before the cache is sized and before initOffset uses
     * its width, and syncOffset then derives the centre second from the new offsetLeft.
     */
    private void refreshLayout() {
        ScreenGeometry.getInstance().getWidth();
        int markOffset = isReaderReady() ? (int) (ScreenGeometry.getInstance().getYScale() * 10) : 0;
        viewRect.set(0, 0, getWidth(), getHeight());
        markRect.set(layoutLeft, layoutBottom - markOffset, layoutRight, layoutBottom);
        if (markNavigator != null) {
            markNavigator.setBounds(markRect);
        }
        tipHelper.setBounds(markRect);
        updateCache(viewRect.width(), viewRect.height());
        initOffset();
        syncOffset();
    }

    /**
     * After any pending zoom recentring, the centre second is taken from offsetLeft. Listeners,
     * time text and marks are updated only when that whole second changes, so small pans inside
     * one second send no callbacks.
     */
    private void syncOffset() {
        applyCenterOffset();
        int sec = (int) reader.toSeconds(offsetLeft, viewRect.centerX());
        if (sec == offsetSeconds) {
            return;
        }
        offsetSeconds = sec;
        timeText = reader.formatTimeAt(offsetSeconds);
        setExtDataPackage(offsetSeconds);
        reader.onIndexChanged(offsetSeconds);
        reader.collectMarkEvents(offsetLeft, viewRect.left, viewRect.right, eventList);
    }

    /**
     * Set after a horizontal zoom: the reader refills its buffer for the current offset, then
     * syncOffset recentres on offsetSeconds so the same second stays in the middle at the new
     * scale.
     */
    private void applyPendingOffset() throws UnknowFileException, UnsupportedVersionException {
        if (!dataDirty) {
            return;
        }
        reader.scrollForward(offsetLeft, viewRect.width());
        syncOffset();
        dataDirty = false;
    }

    /**
     * Set by zoom callbacks during touchTracker.onTouchEvent and cleared at the end of each
     * onTouchEvent. It keeps one event from both zooming and scrolling.
     */
    private boolean touchActive = false;

    private void lockTouch() {
        touchActive = true;
    }

    private void unlockTouch() {
        touchActive = false;
    }

    /**
     * Both are set by horizontal zoom on the UI thread and cleared on the drawing thread:
     * offsetDirty by applyCenterOffset, dataDirty by applyPendingOffset.
     */
    private boolean offsetDirty = false;
    private boolean dataDirty = false;

    /**
     * Puts the stored centre second back at mid-width using the current px per second, which a
     * horizontal zoom has just changed.
     */
    private void applyCenterOffset() {
        if (!offsetDirty) {
            return;
        }
        offsetLeft = -((int) (offsetSeconds * reader.getRenderer().getPixelsPerSecond()) -
                viewRect.width() / 2);
        offsetDirty = false;
    }

    /**
     * Horizontal zoom only marks state dirty for the next frame. Vertical zoom calls the reader's
     * moveLeft or moveRight and recentres the channel stack at once. onZoomIn and onZoomOut do
     * both axes.
     */
    private TouchGestureListener ecgListener = new TouchGestureListener() {
        @Override
        public void onZoomOut() {
            onZoomOutX();
            onZoomOutY();
        }

        @Override
        public void onZoomIn() {
            EcgRealtimeRecordBrowser.this.lockTouch();
            onZoomInX();
            onZoomInY();
        }

        @Override
        public void onZoomInX() {
            EcgRealtimeRecordBrowser.this.lockTouch();
            reader.zoomIn();
            offsetDirty = true;
            dataDirty = true;
        }

        @Override
        public void onZoomInY() {
            EcgRealtimeRecordBrowser.this.lockTouch();
            reader.moveLeft();
            updateOffsetY();
        }

        @Override
        public void onZoomOutX() {
            EcgRealtimeRecordBrowser.this.lockTouch();
            reader.zoomOut();
            offsetDirty = true;
            dataDirty = true;
        }

        @Override
        public void onZoomOutY() {
            EcgRealtimeRecordBrowser.this.lockTouch();
            reader.moveRight();
            updateOffsetY();
        }
    };

    /**
     * Centres the channel stack vertically: offsetY = centerY - s * space / 2 - space. For example
     * 3 channels, space 80 and centerY 150 give -50, so baselines land at 30, 110 and 190. The
     * change is reported to the callback.
     */
    private void updateOffsetY() {
        //计算共需要多少通道
        int s = reader.getEcgNum();
        double pixelValue = reader.getOnePixelValue();
        int space = (int) (pixelValue * channelSpaceHeight);
        int shoudChannels = viewRect.centerY();
        int old = offsetY;
        offsetY = -(s * space / 2 - shoudChannels + space);
        int delt = offsetY - old;

        if (interactiveCallback != null) {
            interactiveCallback.onChannelChanged(delt);
        }

    }


    /**
     * While active, it takes every touch event and draws its handles over the frame.
     */
    private EcgTouchController selectionHelper = new EcgTouchController();

    private int ecgColor = Color.BLACK;
    private int tagColor = Color.GRAY;
    private int gridLineColor = 0xFFF9D3CA;
    private int gridBgColor = 0xFFF7A8AB;

    private boolean standRectVisible = true;
    private int standLineColor = Color.RED;

    private boolean gridVisible = true;

    private boolean antiAlias = false;

    private int backgroundColor = Color.WHITE;

    /**
     * Multiplier on the reader's onePixelValue that sets the distance between channel baselines.
     */
    private float channelSpaceHeight = 2f;

    @Override
    public void setEcgColor(int color) {
        this.ecgColor = color;
    }

    @Override
    public void setTagColor(int color) {
        this.tagColor = color;
    }

    /**
     * Despite the name, this sets the two grid colours; the next drawCache sees the mismatch and
     * redraws the cached grid.
     */
    @Override
    public void setViewSize(int lineColor, int bgColor) {
        this.gridLineColor = lineColor;
        this.gridBgColor = bgColor;
    }

    @Override
    public void setStandRectVisible(boolean visibility) {
        this.standRectVisible = visibility;
    }

    @Override
    public void setStandLineColor(int color) {
        this.standLineColor = color;
    }

    @Override
    public void setGridVisible(boolean visibility) {
        this.gridVisible = visibility;
    }

    @Override
    public void setAntiAlias(boolean aa) {
        this.antiAlias = aa;
    }

    /**
     * Stores the colour for drawWaves and the grid cache only; View's own background is not
     * changed.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    @Override
    public void setChannalSpaceHeigth(float space) {
        this.channelSpaceHeight = space;
    }

    /**
     * Stops any fling first, so the selection starts from a still view.
     */
    public void showSelection(boolean zoom) {
        flingScroller.reset();
        if (zoom) {
            selectionHelper.startZoom(reader.getRenderer(), viewRect, this);
        } else {
            selectionHelper.startScroll(reader.getRenderer(), viewRect);
        }
    }

    public void clearSelection() {
        selectionHelper.reset();
    }

    public Rect getBound() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    public void close() throws IOException {
        if (reader != null) {
            reader.close();
        }
    }

    /**
     * zoomIn and zoomOut switch the fling scroller's mode, 1 and 2 respectively, and resetZoom
     * halts it.
     */
    public void zoomIn() {
        flingScroller.setMode(1);
    }

    public void resetZoom() {
        flingScroller.halt();
    }

    public void zoomOut() {
        flingScroller.setMode(2);
    }

    public long getFileStartTimeInMillis() {
        return reader.getFileStartTime();
    }

    /**
     * timeIndex counts from the left edge of the view. Left is max(0, viewRect.left - offsetLeft)
     * and right is min(length, viewRect.right - offsetLeft). With offsetLeft -362, index 10 reads
     * column 372. Indices outside that range, or missing channel data, return 5000.
     */
    @Override
    public short getSample(int channel, int timeIndex) {
        EcgChannel[] channels = reader.getWaveData();
        if (channels == null || channels[channel] == null) {
            return 5000;
        }

        int length = channels[channel].getLength();
        int left = viewRect.left - offsetLeft;
        int right = viewRect.right - offsetLeft;
        if (left < 0) {
            left = 0;
        }

        if (right > length) {
            right = length;
        }

        int index = timeIndex + left;
        if (index < left || index >= right) {
            return 5000;
        }

        return channels[channel].getValue(index);
    }

    @Override
    public int getMeasureChannelsNum() {
        return reader.getEcgNum();
    }

    @Override
    public int getmOffsetLeft() {
        return offsetLeft;
    }

    @Override
    public int getMeasureSingleChannelWidth() {
        return viewRect.width();
    }

    @Override
    public int getmOffsetY() {
        return offsetY;
    }

    /**
     * After this, drawCache draws the grid directly until a later layout creates a new bitmap
     * through updateCache.
     */
    @Override
    public void release() {
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    @Override
    public void onRangeChanged(int min, int max) {
        if (interactiveCallback != null) {
            interactiveCallback.onSizeChanged(min, max);
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public void relayout() {
    }

    @Override
    public void refresh() {
    }
}
