package com.calnenex.param.ecg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.calnenex.common.GridDrawer;
import com.calnenex.common.MySurfaceView2;
import com.calnenex.common.ScreenGeometry;
import com.calnenex.common.TriangleDrawer;
import com.calnenex.common.cursor.CursorDataSource;
import com.calnenex.common.cursor.GestureActionListener;
import com.calnenex.common.cursor.ScrollController;
import com.calnenex.common.cursor.TouchGestureHandler;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * Browser component for viewing imported ECG records.
 * <p>
 * Extends {@link MySurfaceView2} and implements {@link CursorDataSource},
 * {@link EcgDrawConfig}, and {@link RangeChangeListener}. Provides scroll
 * interaction with gesture handling, fling momentum scrolling, mark
 * navigation, grid caching, and listener notifications.
 * </p>
 */
public class EcgImportRecordBrowser extends MySurfaceView2 implements CursorDataSource, EcgDrawConfig, RangeChangeListener {

	// ======================== Constants ========================

	/** Maximum allowed width for the browser view */
	int maxWidth2 = Integer.MAX_VALUE;
	/** Maximum allowed height for the browser view */
	int maxHeight2 = Integer.MAX_VALUE;
	/** Default width when no layout constraint applies */
	int defaultWidth2 = 800;
	/** Default height when no layout constraint applies */
	int defaultHeight2 = 50;

	// ======================== Dimension Fields ========================

	/** View left edge */
	int viewLeft;
	/** View right edge */
	int viewRight;
	/** View top edge */
	int viewTop;
	/** View bottom edge */
	int viewBottom;

	/** Context reference */
	Context context;

	/** Gesture detector for scroll, fling, and tap events */
	GestureDetector gestureDetector;

	/** Lock object for touch and offset synchronization */
	Object touchLock = new Object();

	/** Helper for touch gesture lifecycle management */
	TouchGestureHandler touchHelper = new TouchGestureHandler();

	/** Controller for fling scroll momentum */
	ScrollController flingScroller;

	/** Display text for current time index information */
	String currentInfo = "";

	/** Interactive listener for external callbacks */
	EcgEventListener interactiveListener = null;
	/** Navigator for the previous/next mark controls */
	EventCallback markNavigator = null;

	/** Callback handed to the record reader */
	IndexProvider moveCheckListener = null;

	/** Thread-safe list of current ECG marks */
	LinkedList<EcgMarkEvent> marks = new LinkedList<EcgMarkEvent>();

	/** Lead titles for the current ECG configuration */
	public String[] leadTitles = { "I", "II", "III" };

	/** ECG data source */
	EcgData dataSource = null;
	/** The ECG record file reader */
	EcgRecordReader ecgFile;
	/** Horizontal pixel offset for wave drawing */
	int offsetLeft = 0;
	/** Vertical pixel offset for wave drawing */
	int offsetY = 0;
	/** Current data package index */
	int currentPackage = -1;

	/** Cache of the full-width view rectangle */
	Rect viewRect;

	/** Cached background color for bitmap invalidation */
	private int cachedBackground = 0;
	/** Cached minor grid color for bitmap invalidation */
	private int cachedGridMinor = 0;
	/** Cached major grid color for bitmap invalidation */
	private int cachedGridMajor = 0;
	/** Cached grid bitmap */
	Bitmap cacheBitmap;

	/** Lock object for safe bitmap access */
	Object bitmapLock = new Object();

	/** Index of the currently loaded file in the dataset */
	int fileIndex = 0;

	/** Flag controlling whether drawing is suspended */
	boolean suspended = false;
	/** Flag indicating whether the initial position has been set */
	boolean positionInitialized = false;

	/** Gesture listener for scroll and fling handling */
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap is routed to the previous/next mark controls first; returning false leaves the
			// tap unconsumed.
			handleMarkTap(e);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		/**
		 * Accumulates single-finger scroll deltas into the pending scroll
		 * variables for processing in {@link #drawContent(Canvas)}.
		 *
		 * @param downEvent the initial down motion event
		 * @param currentEvent the current motion event
		 * @param distanceX horizontal scroll distance since last event
		 * @param distanceY vertical scroll distance since last event
		 * @return true if the event was handled
		 */
		@Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
			// Multi-touch moves are ignored here but still reported as handled, so a two-finger
			// gesture never scrolls the wave.
			if (downEvent.getPointerCount() > 1 || currentEvent.getPointerCount() > 1) {
				return true;
			}

			// Deltas are only accumulated under the lock; drawContent applies and clears them once
			// per frame, so several scroll events between frames add up.
			synchronized (touchLock) {
				// The int cast truncates each step, so scrolls of under one pixel per event are
				// dropped rather than carried over.
				pendingScrollX = (int) (pendingScrollX + distanceX);
				pendingScrollY = (int) (pendingScrollY + distanceY);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			synchronized (touchLock) {
				// The fling only feeds the scroller; its steps reach pendingScrollX through
				// ScrollScrollerHandler.onScrollStep.
				flingScroller.scrollBy(velocityX);
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

	};

	/** Pending horizontal scroll offset in pixels */
	int pendingScrollX = 1;
	/** Pending vertical scroll offset in pixels */
	int pendingScrollY = 1;

	/** Unused reserved flag 1 */
	boolean reservedFlag1 = false;
	/** Unused reserved flag 2 */
	boolean reservedFlag2 = false;

	/** Main drawing rectangle for the ECG wave area */
	Rect drawRect = new Rect();
	/** Rectangle for the mark/timeline area */
	Rect markRect = new Rect();

	/** Unused reserved width */
	int reservedWidth = 20;

	/** Loading hint overlay */
	LoadingHint loadingHint = new LoadingHint();

	/** Gesture actions that zoom or move the record and flag offsets for recalculation */
	GestureActionListener ecgListener = new GestureActionListener() {

		@Override
		public void onZoomOutAndMoveRight() {
			onZoomOut();
			onMoveRight();
		}

		@Override
		public void onZoomInAndMoveLeft() {
			// Touch stays blocked until the next onTouchEvent call ends and unlocks it, so the
			// detector does not also scroll on the event that triggered the zoom.
			lockTouch();
			onZoomIn();
			onMoveLeft();
		}

		@Override
		public void onZoomIn() {
			lockTouch();
			ecgFile.zoomIn();
			// Zooming changes pixels per second, so offsetLeft must be recomputed from
			// currentPackage; updateOffsetIfNeeded does this on the next index update.
			offsetDirty = true;
			// Makes applyPendingUpdate run updateCurrentIndex after the next frame, which also
			// applies the offset flagged above.
			markDirty = true;
		}

		@Override
		public void onMoveLeft() {
			lockTouch();
			ecgFile.moveLeft();
			recenterChannels();
		}

		@Override
		public void onZoomOut() {
			lockTouch();
			ecgFile.zoomOut();
			offsetDirty = true;
			markDirty = true;
		}

		@Override
		public void onMoveRight() {
			lockTouch();
			ecgFile.moveRight();
			recenterChannels();
		}

	};

	/** Flag indicating whether touch processing is blocked */
	boolean touchBlocked = false;
	/** Flag indicating the draw offset needs recalculation */
	boolean offsetDirty = false;
	/** Flag indicating marks need re-collection */
	boolean markDirty = false;

	/** Overlay touch controller for cursor handling */
	EcgTouchController overlay = new EcgTouchController();

	/** ECG wave color */
	private int ecgColor = Color.BLACK;
	/** Text/tag color */
	private int tagColor = Color.GRAY;
	/** Minor grid line color */
	private int gridColorMinor = 0xFFF9D3CA;
	/** Major grid line color */
	private int gridColorMajor = 0xFFF7A8AB;
	/** Whether the 1mV calibration rectangle is visible */
	private boolean standRectVisible = true;
	/** Calibration rectangle line color */
	private int standLineColor = Color.RED;
	/** Whether the background grid is visible */
	private boolean gridVisible = true;
	/** Whether anti-aliasing is enabled for line drawing */
	private boolean antiAlias = false;
	/** Background color */
	private int backgroundColor = Color.WHITE;
	/** Channel row spacing, multiplied by the reader's ratio */
	private float channelSpaceHeight = 2.0f;

	/**
	 * Creates a new ECG import record browser.
	 *
	 * @param context Android Context
	 * @param attrs   XML attributes
	 */
	public EcgImportRecordBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setShowFPS(false);
		this.gestureDetector = new GestureDetector(gestureListener);
		this.setName(this.getClass().getSimpleName());
		// The scroller reports steps to the inner handler, which writes into pendingScrollX.
		flingScroller = new ScrollController(new ScrollScrollerHandler());
	}

	/**
	 * Checks whether a file is currently loaded.
	 *
	 * @return true if a {@link EcgRecordReader} is open and reports events
	 */
	public boolean isLoaded() {
		return (ecgFile != null && ecgFile.hasEvents());
	}

	/**
	 * Returns a copy of the current marks.
	 *
	 * @return LinkedList of current marks, or null if no file loaded
	 */
	public LinkedList<EcgMarkEvent> getMarks() {

		if (isLoaded()) {
			return ecgFile.copyEvents();
		}
		return null;
	}

	/**
	 * Sets the interactive listener for external notifications.
	 *
	 * @param listener EcgEventListener to receive callbacks
	 */
	public void setEcgBrowserInteractive(EcgEventListener listener) {
		this.interactiveListener = listener;

	}

	/**
	 * Sets the callback that is handed to the record reader on open.
	 *
	 * @param listener IndexProvider for the record reader
	 */
	public void setMoveCheckLevelCallback(IndexProvider listener) {
		this.moveCheckListener = listener;
	}

	/**
	 * Returns the current time index in sample count.
	 *
	 * @return current package index multiplied by sampling frequency, or -1 if invalid
	 */
	public long getmTimeIndex2PackageNum() {
		if (this.currentPackage == -1) {
			return -1;
		} else {
			// Example: package 12 with time offset 3 at 250 Hz gives (12 + 3) * 250 = 3750
			// samples.
			return (long) ((this.currentPackage + ecgFile.getTimeOffset()) * ecgFile.getmEcgSamplingFrequency());
		}
	}

	/**
	 * Returns the number of records.
	 *
	 * @return record count
	 */
	public int getRecordSize() {

		return ecgFile.getItemCount();
	}

	/**
	 * Draws ECG waves and 1mV calibration pulses.
	 *
	 * @param canvas the canvas to draw on
	 */
	public void drawEcgWaves(Canvas canvas) {

		Paint paint = new Paint();
		canvas.drawColor(this.backgroundColor);
		EcgWaveDrawer mRenderer = ecgFile.getDisplayState();

		EcgChannel[] mData = ecgFile.getPackets();
		int ecgNum = ecgFile.getEcgNum();
		// Row pitch in pixels; channel i is drawn at (i + 1) times this pitch plus offsetY, so the
		// first row sits one pitch below the top.
		int channalSpaceWaveHeight = (int) (ecgFile.getRatio() * channelSpaceHeight);

		if (this.gridVisible) {
			// The cached grid is drawn before the waves so the traces stay on top.
			this.drawCachedBitmap(canvas, drawRect.left, drawRect.top);// draw grid

		}

		paint.setColor(ecgColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(this.antiAlias);

		for (int i = 0; i < ecgNum; i++) {
			int waveOffsetY= i * channalSpaceWaveHeight + channalSpaceWaveHeight;
			mRenderer.drawWaveRange(canvas, mData[i], drawRect.left, drawRect.right, offsetLeft,  waveOffsetY + offsetY, paint);
		}

		if (this.standRectVisible) {// draw calibration pulse

			paint.setColor(this.standLineColor);
			paint.setStyle(Paint.Style.STROKE);
			// Labels are sized as 3 mm in screen pixels.
			float textSize = ecgFile.getRenderer().getMetrics().getYScale() * 3;

			for (int i = 0; i < ecgNum; i++) {
				int waveOffsetY = i * channalSpaceWaveHeight + channalSpaceWaveHeight;
				mRenderer.drawMarker(canvas, paint, drawRect.left, waveOffsetY + offsetY, ecgFile.getRatio());
				// 绘制各个导联的标签
				mRenderer.drawLabel(canvas, this.paint, drawRect.left, waveOffsetY + offsetY, this.leadTitles[i], ecgFile.getRatio(), textSize, this.tagColor);

			}

		}

	}

	/**
	 * Draws the cached grid bitmap at the specified position. Regenerates the grid bitmap if colors
	 * changed.
	 *
	 * @param canvas   the canvas to draw on
	 * @param offsetLeft grid bitmap left offset
	 * @param offsetUp grid bitmap top offset
	 */
	void drawCachedBitmap(Canvas canvas, int offsetLeft, int offsetUp) {

		// The lock keeps ensureCacheBitmap and onSurfaceRelease from recycling the bitmap while it
		// is drawn or redrawn.
		synchronized (bitmapLock) {
			if (cacheBitmap != null) {
				// Regenerate if any color changed
				if (cachedBackground != backgroundColor || cachedGridMinor != gridColorMinor
						|| cachedGridMajor != gridColorMajor) {
					Canvas cacheCanvas = new Canvas(cacheBitmap);
					float gainX = ecgFile.getGainX();
					float gainY = ecgFile.getGainY();
					cacheCanvas.drawColor(backgroundColor);
					Paint localPaint = new Paint();
					GridDrawer.drawGrid(cacheCanvas,  drawRect.width(), drawRect.height(),  0,  drawRect.height(), gainX, gainY, localPaint, gridColorMinor,
							gridColorMajor);

					cachedBackground = backgroundColor;
					cachedGridMinor = gridColorMinor;
					cachedGridMajor = gridColorMajor;
				}

				canvas.drawBitmap(cacheBitmap, offsetLeft, offsetUp, null);

			} else {
				// Without a cached bitmap the grid is drawn straight onto the canvas every frame.
				canvas.drawColor(backgroundColor);
				Paint localPaint = new Paint();
				localPaint.setColor(0xFF808080);
				float gainX = ecgFile.getGainX();
				float gainY = ecgFile.getGainY();
				GridDrawer.drawGrid(canvas, this.getWidth(), this.getHeight(),  offsetUp,  offsetUp + this.getHeight(), gainX, gainY, localPaint, gridColorMinor,
						gridColorMajor);

			}

		}

	}

	/**
	 * Ensures the cached bitmap exists and is at least the given size. Creates or recreates the grid
	 * bitmap as needed.
	 *
	 * @param gridWidth  minimum bitmap width
	 * @param gridHeight minimum bitmap height
	 */
	private void ensureCacheBitmap(int gridWidth, int gridHeight) {
		// Before layout the size can be zero; no bitmap is made then, and drawing falls back to
		// the direct grid path.
		if (gridWidth <= 0 || gridHeight <= 0) {
			return;
		}
		synchronized (bitmapLock) {

			if (cacheBitmap != null) {
				// An existing bitmap is reused when it is at least as large, so shrinking the view
				// never reallocates.
				if (cacheBitmap.getHeight() >= gridHeight && cacheBitmap.getWidth() >= gridWidth) {
					return;
				}
				// The old bitmap is recycled before a new one is made, to free its pixel memory at
				// once.
				cacheBitmap.recycle();
				cacheBitmap = null;

			}

			cacheBitmap = GridDrawer.createGridBitmap(gridWidth, gridHeight, ecgFile.getGainX(), ecgFile.getGainY(), backgroundColor, gridColorMinor, gridColorMajor);
			// The cached colors are recorded so drawCachedBitmap does not redraw the fresh bitmap.
			cachedBackground = backgroundColor;
			cachedGridMinor = gridColorMinor;
			cachedGridMajor = gridColorMajor;

		}

	}

	/**
	 * Opens a record file for viewing. Loads the file into {@link EcgRecordReader} and sets up mark
	 * navigation.
	 *
	 * @param data     the ECG data source
	 * @param fileIndex the file index within the dataset
	 * @param listener index change listener
	 * @throws IOException                  if file I/O fails
	 * @throws UnknowFileException          if file format is unrecognized
	 * @throws UnsupportedVersionException  if file version is not supported
	 */
	public void openFile(EcgData data, int fileIndex, IndexCallback listener) throws IOException, UnknowFileException, UnsupportedVersionException {

		this.fileIndex = fileIndex;
		this.dataSource = data;
		this.ecgFile = new EcgRecordReader(dataSource, fileIndex, listener);
		this.ecgFile.setListener(this);
		// The callback must be set before this call to reach the reader; changing it later does
		// not update an open reader.
		this.ecgFile.setAccSource(this.moveCheckListener);
		this.leadTitles = EcgConstant.ECG_TYPE.getEcgTypeLeadTitle(ecgFile.getEcgType());
		this.touchHelper.setListener(ecgListener);
		float mEcgSamplingFrequency = ecgFile.getmEcgSamplingFrequency();// 采样频率(采样点个数/s)

		this.markNavigator = new EventCallback();
		// The navigator is created only here, so handleMarkTap does nothing until a file is
		// opened.
		this.markNavigator.setup(ecgFile.getEventCount(), ecgFile.getStartTime(), mEcgSamplingFrequency);

		this.updateNeighborInfo(fileIndex);

	}

	void updateNeighborInfo(int fileIndex) {
		Log.d(this.getClass().getSimpleName(), "getNextPrev --  index=" + fileIndex);
		// Neighbor entries may be missing at either end; a placeholder with index -1 and timestamp
		// 0 is sent instead of null.
		RecordInfo prevInfo = ecgFile.getIndexEntry(fileIndex - 1);
		if (prevInfo == null) {//处理  获取不到 详情  为null的问题
			prevInfo = new RecordInfo();
			prevInfo.index = -1;
			prevInfo.timestamp = 0;
		}

		if (interactiveListener != null) {
			// Listeners receive the previous record through onEcgDataAdded and the next record
			// through onEcgDataRemoved.
			interactiveListener.onEcgDataAdded(prevInfo);
		}

		RecordInfo nextinfo = ecgFile.getIndexEntry(fileIndex + 1);
		if (nextinfo == null) {  // 处理  获取不到 详情  为null的问题
			nextinfo = new RecordInfo();
			nextinfo.index = -1;
			nextinfo.timestamp = 0;
		}
		if (interactiveListener != null) {
			interactiveListener.onEcgDataRemoved(nextinfo);
		}

	}

	/**
	 * Switches to a different file by index. Updates the file reader, resets position, and reloads marks
	 * for the new file.
	 *
	 * @param index the file index to load
	 * @throws UnknowFileException         if file format is unrecognized
	 * @throws UnsupportedVersionException if file version is not supported
	 */
	public void setFile(int index) throws UnknowFileException, UnsupportedVersionException {
		// Runs under touchLock so that drawContent does not apply scrolls against a half-switched
		// file.
		synchronized (touchLock) {
			if (this.fileIndex != index) {
				this.fileIndex = index;
				ecgFile.setCurrentIndex(index);
				// A new file always starts at package 0; the clamp below keeps it in 0..60.
				currentPackage = 0;

				currentPackage = currentPackage >= 0 ? currentPackage : 0;
				currentPackage = currentPackage <= 60 ? currentPackage : 60;

				currentInfo = ecgFile.formatIndexTime(currentPackage);
				this.setExtDataPackage(currentPackage);
				// 通知读库
				ecgFile.onIndexChanged(currentPackage);
				// 通知listenter
				this.updateNeighborInfo(this.fileIndex);
			}

			// Centers the current package: the x of that package is moved to half the draw width.
			offsetLeft = -((int) (currentPackage * ecgFile.getRenderer().getPixelsPerSecond()) - drawRect.width() / 2);
			ecgFile.collectEventsInRange(offsetLeft, drawRect.left, drawRect.right, marks);
			ecgFile.checkPreviousAndNext(offsetLeft, drawRect.left, drawRect.right, markNavigator);// 检查前一个和后一个标记定位
		}
	}

	/**
	 * Returns the currently loaded file index.
	 *
	 * @return file index
	 */
	public int getmCurrentFileIndex() {
		return fileIndex;
	}

	/**
	 * Initializes the current package and offset once. Calculates current package, offset, and info.
	 */
	void initPosition() {
		if (positionInitialized) {
			return;
		}
		// Set first so that a later layout pass never moves the position the user has scrolled to.
		positionInitialized = true;

		// With no file index the start is the reader's start time minus half a screen in seconds,
		// minus one more second.
		int index = (fileIndex == -1) ? (int) (ecgFile.getStartTime() - drawRect.width() / 2 / ecgFile.getRenderer().getPixelsPerSecond() - 1.0F) : fileIndex;
		index = (int) (index - ecgFile.getTimeOffset());

		currentPackage = index;

		// The package index is clamped to 0..60 here and in setFile.
		currentPackage = currentPackage >= 0 ? currentPackage : 0;
		currentPackage = currentPackage <= 60 ? currentPackage : 60;

		// Example: package 10 at 25 px/s in a 400 px view gives -(250 - 200) = -50.
		offsetLeft = -((int) (currentPackage * ecgFile.getRenderer().getPixelsPerSecond()) - drawRect.width() / 2);
		currentInfo = ecgFile.formatIndexTime(currentPackage);
		this.setExtDataPackage(currentPackage);
		ecgFile.onIndexChanged(currentPackage);
	}

	/**
	 * Formats a time value through the record reader.
	 *
	 * @param time time value
	 * @return formatted time string
	 */
	public String formatTime(long time) {
		return ecgFile.formatTimeAt(time);
	}

	/**
	 * Returns the file data count reported by the reader.
	 *
	 * @return data count
	 */
	public long getFileDataNum() {
		return ecgFile.getStartTime();
	}

	/**
	 * Captures the current view as a Bitmap.
	 *
	 * @return Bitmap of the current view content
	 */
	public Bitmap getCache() {
		// The whole view is rendered off screen through drawContent, which returns nothing while
		// drawing is suspended.
		Bitmap cache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888); // 生成Bitmap
		Canvas cacheCanvas = new Canvas(cache);
		drawContent(cacheCanvas);
		return cache;
	}

	/**
	 * Sets the touch event listener.
	 *
	 * @param listener OnTouchListener to handle touch events
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		super.setOnTouchListener(listener);

	}

	/**
	 * Handles key down events.
	 *
	 * @param keyCode the key code
	 * @param event   the key event
	 * @return true if handled
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles touch events. Delegates to the overlay when active, otherwise to the gesture detector
	 * when not blocked.
	 *
	 * @param event the motion event
	 * @return true if handled
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while the reader loads and are not consumed.
		if (ecgFile.loading) {
			return false;
		}
		// While the cursor overlay is active it takes every touch and the gesture detector sees
		// none.
		if (overlay.isActive()) {
			overlay.onTouchEvent(event);
			return true;
		} else {
			touchHelper.onTouchEvent(event);

			if (!touchBlocked) {
				// A zoom or move callback fired by touchHelper sets touchBlocked, which skips the
				// detector for this event.
				gestureDetector.onTouchEvent(event);

			}

		}
		// Touch is released after every non-overlay event, so a block lasts for a single event.
		unlockTouch();
		return true;
	}

	/**
	 * Handles tap on a mark (previous/next navigation arrows).
	 *
	 * @param event the motion event from the tap
	 */
	public void handleMarkTap(MotionEvent event) {
		if (markNavigator == null) {
			return;
		}
		int id = markNavigator.hitTest(event);
		switch (id) {
			case 1: // previous mark
				// Only one jump runs at a time; the hint's text marks a jump in progress and
				// clears after display ends once hidden.
				if (loadingHint.isEmpty()) {
					loadingHint.show("跳转到上一个标记");
					// The jump runs on a worker thread so reading the file does not stall the UI
					// thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							markNavigator.getPrevious().jump();
							loadingHint.hide();
						}
					}, "read previous mark ").start();
				}
				break;
			case 2: // next mark
				if (loadingHint.isEmpty()) {
					loadingHint.show("跳转到下一个标记");
					new Thread(new Runnable() {

						@Override
						public void run() {
							markNavigator.getNext().jump();
							loadingHint.hide();
						}
					}, "read next mark ").start();
				}
				break;
		}
	}

	/**
	 * Called when the view size changes.
	 *
	 * @param w    new width
	 * @param h    new height
	 * @param oldw previous width
	 * @param oldh previous height
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		this.getDisplayData();
	}

	/**
	 * Called to determine the size requirements for this View. Sets measured dimensions.
	 *
	 * @param widthMeasureSpec  horizontal space requirements
	 * @param heightMeasureSpec vertical space requirements
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		this.getDisplayData();
		int w = resolveSize(this.defaultWidth2, this.maxWidth2, widthMeasureSpec);
		int h = resolveSize(this.defaultHeight2, this.maxHeight2, heightMeasureSpec);

		this.setMeasuredDimension(w, h);

	}

	/**
	 * Resolves a size constraint given default, max, and measure spec.
	 *
	 * @param size    default size
	 * @param maxSize maximum allowed size
	 * @param measureSpec the measure spec from parent
	 * @return resolved size
	 */
	@Override
	protected int resolveSize(int size, int maxSize, int measureSpec) {
		int result = size;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
			case MeasureSpec.UNSPECIFIED:
				result = Math.min(size, maxSize);
				break;
			case MeasureSpec.AT_MOST:
				result = Math.min(Math.min(size, specSize), maxSize);
				break;
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
		}

		return result;

	}

	/**
	 * Called when layout changes. Initializes view rectangle and triggers layout update.
	 *
	 * @param changed whether the view size has changed
	 * @param left    new left position
	 * @param top     new top position
	 * @param right   new right position
	 * @param bottom  new bottom position
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The edges are set on every call, whatever the changed flag, so this branch adds nothing.
		if (changed) {
			viewLeft = 0;
			viewRight = getWidth();
			viewTop = 0;
			viewBottom = getHeight();

		}
		viewLeft = 0;
		viewRight = getWidth();
		viewTop = 0;
		viewBottom = getHeight();
		this.getDisplayData();
		this.updateLayoutRect();
		// The full-view rectangle is rebuilt after updateLayoutRect and is not used by it.
		this.viewRect = new Rect(viewLeft, viewTop, viewRight, viewBottom);

	}

	/**
	 * Main draw method called on each frame. Handles pending scroll updates, wave drawing, cursor
	 * overlay, and applies pending position changes.
	 *
	 * @param canvas the canvas to draw on
	 */
	@Override
	public void drawContent(Canvas canvas) {
		synchronized (touchLock) {
			// Only the check is locked; drawing itself runs outside touchLock.
			if (suspended) {
				return;
			}

		}

		this.drawEcgWaves(canvas);

		float timeTextSize = ecgFile.getRenderer().getMetrics().getYScale() * 3;

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(timeTextSize);
		paint.setColor(Color.BLACK);

		ecgFile.drawTimeRuler(canvas, drawRect, offsetLeft, timeTextSize);

		drawMarks(canvas);
		overlay.drawHandlers(canvas);
		loadingHint.draw(canvas);

		synchronized (touchLock) {
			// A fling step is added to pendingScrollX here, before the pending scroll is applied
			// below.
			flingScroller.advanceScroll();
			if (pendingScrollX != 0) {
				// A horizontal scroll is applied only while the new point stays inside the
				// reader's window; otherwise it is dropped.
				if (this.isPointVisible(pendingScrollX)) {
					this.offsetLeft -= pendingScrollX;
					this.updateCurrentIndex();
				} else {
					if (canScrollPastEdge(pendingScrollX)) {
						this.updateCurrentIndex();
					}
				}
				// Mark navigation and visible marks are refreshed after every horizontal scroll,
				// even when it was refused.
				ecgFile.checkPreviousAndNext(offsetLeft, drawRect.left, drawRect.right, markNavigator);
				ecgFile.collectEventsInRange(offsetLeft, drawRect.left, drawRect.right, marks);
				// The pending delta is cleared whether or not it was applied, so a refused scroll
				// is not retried.
				pendingScrollX = 0;
			}
			if (pendingScrollY != 0) {
				// The name reads inverted: it returns true when the scroll must be refused, so the
				// offset moves only when it returns false.
				if (!isChannelVisible(pendingScrollY)) {
					offsetY -= pendingScrollY;
					this.updateCurrentIndex();
				}
				pendingScrollY = 0;
			}
		}
		// Runs after the scroll so a zoom's new offset wins over this frame's scroll.
		this.applyPendingUpdate();

	}

	/**
	 * Checks whether scrolling by the given pixel offset stays within the current window.
	 *
	 * @param pixelOffset the pixel offset to test
	 * @return true if the point is within the visible window
	 */
	boolean isPointVisible(int pixelOffset) {
		return ecgFile.isInWindow(offsetLeft, pixelOffset, this.drawRect.width());
	}

	/**
	 * Checks whether scrolling by the given vertical delta would move the channels past the edge of the
	 * drawing area.
	 *
	 * @param deltaY vertical scroll delta
	 * @return true if the scroll must be refused; false for a zero delta
	 */
	boolean isChannelVisible(int deltaY) {
		int ecgNum = ecgFile.getEcgNum();
		int channalSpaceWaveHeight = (int) (ecgFile.getRatio() * this.channelSpaceHeight);
		int currentOff = this.offsetY;
		if (deltaY < 0) {
			// Scrolling down: refused when the top row would fall below the bottom of the draw
			// area.
			currentOff = currentOff - deltaY + channalSpaceWaveHeight;
			return currentOff > drawRect.bottom;
		} else if (deltaY > 0) {
			// Scrolling up: refused when the bottom of the last row would move above the top of
			// the draw area.
			currentOff = currentOff + ecgNum * channalSpaceWaveHeight - deltaY;
			return currentOff < drawRect.top;
		}
		return false;
	}

	/**
	 * Updates extended data (average temperature and motion status) for the given package and notifies
	 * the interactive listener.
	 *
	 * @param currentPackage the current data package index
	 */
	public void setExtDataPackage(int currentPackage) {
		// The reported package uses the field currentPackage plus the time offset, while the
		// temperature and motion lookups use the argument; callers pass the field, so they agree.
		int package1 = (int) (ecgFile.getTimeOffset() + this.currentPackage);
		short mAverage = ecgFile.getAverageTempAt(currentPackage);
		boolean hasMotion = ecgFile.hasMotionAt(currentPackage);
		if (this.interactiveListener != null) {
			interactiveListener.onResultReceived(mAverage,  hasMotion, package1, this.currentInfo);
		}
	}

	/**
	 * Draws all ECG marks as red triangles on the timeline row.
	 *
	 * @param canvas the canvas to draw marks on
	 */
	void drawMarks(Canvas canvas) {
		LinkedList<EcgMarkEvent> temp = null;
		// The list is copied under its own lock so the reader can refill it while marks are drawn.
		synchronized (marks) {
			temp = (LinkedList<EcgMarkEvent>) marks.clone();
		}
		if (temp == null) {
			return;
		}

		if (temp.isEmpty()) {
			return;
		}
		EcgDisplayInfo renderer = ecgFile.getRenderer();
		float samplingFrequency = ecgFile.getmEcgSamplingFrequency();
		paint.reset();
		// Mark triangles are 10 px high at the bottom edge of the draw area.
		float triTop = drawRect.bottom - 10;
		float triBottom = (drawRect.bottom);
		float xPixSampling = 0;
		for (EcgMarkEvent mark : temp) {
			// Mark x in pixels: sample count less the offset in samples, divided by samples per
			// pixel; e.g. (5000 - 2 * 250) / 10 = 450.
			xPixSampling = (mark.getEcgCount() - ecgFile.getTimeOffset() * samplingFrequency) / renderer.getSamplesPerPixel();
			int xPixel = offsetLeft + (int) xPixSampling;

			TriangleDrawer.drawUpTriangle(canvas, drawRect.left + xPixel - 5, triTop, drawRect.left + xPixel + 5, triBottom, Color.RED, paint);
		}

	}

	/**
	 * Converts a horizontal pixel offset to time in seconds.
	 *
	 * @param startX start pixel position
	 * @param endX   end pixel position
	 * @return time length in seconds
	 */
	public float pixelToTime(int startX, int endX) {
		// Example: 100 px at 25 px/s gives 4 seconds.
		return (-startX + endX) / ecgFile.getRenderer().getPixelsPerSecond();
	}

	/**
	 * Returns the full view rectangle.
	 *
	 * @return Rect covering the entire view
	 */
	public Rect getRect() {
		return new Rect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Updates layout rectangles, the grid bitmap and the current position.
	 */
	void updateLayoutRect() {
		ScreenGeometry.getInstance().recompute();
		int reServedHeight = 0;
		if (this.isLoaded()) {
			// The mark row takes 10 mm at the bottom only once a loaded file reports events.
			reServedHeight = (int) (ScreenGeometry.getInstance().getYScale() * 10.0f);
		}
		this.drawRect.set(0, 0, this.getWidth(), this.getHeight());
		this.markRect.set(viewLeft, viewBottom - reServedHeight, viewRight, viewBottom);
		if (this.markNavigator != null) {
			this.markNavigator.setBounds(this.markRect);
		}
		loadingHint.setBounds(this.markRect);
		this.ensureCacheBitmap(drawRect.width(), drawRect.height());
		// initPosition must run after drawRect is set, since it uses the draw width to center.
		this.initPosition();
		this.updateCurrentIndex();
	}

	/**
	 * Updates the current package index based on the center position. Fires position update
	 * notifications and collects marks in range.
	 */
	void updateCurrentIndex() {
		this.updateOffsetIfNeeded();
		int index = (int) ecgFile.getTimeDelta(offsetLeft, drawRect.centerX());
		// Nothing is reported when the center stays in the same package, so listeners fire only on
		// a package change.
		if (index == currentPackage) {
			return;

		}
		currentPackage = index;
		currentInfo = ecgFile.formatIndexTime(currentPackage);
		this.setExtDataPackage(currentPackage);
		// 通知读库
		ecgFile.onIndexChanged(currentPackage);
		// 重新收集定位标记
		ecgFile.collectEventsInRange(offsetLeft, drawRect.left, drawRect.right, marks);

	}

	/**
	 * Applies pending update by recalculating current index if the mark flag is set.
	 */
	void applyPendingUpdate() {
		if (!markDirty) {
			return;
		}

		this.updateCurrentIndex();
		markDirty = false;

	}

	/**
	 * Blocks touch events during zoom/scroll operations.
	 */
	void lockTouch() {
		touchBlocked = true;

	}

	/**
	 * Unblocks touch events.
	 */
	void unlockTouch() {
		touchBlocked = false;

	}

	/**
	 * Recalculates the horizontal draw offset if it needs updating. Centers the current package index in
	 * the display window.
	 */
	void updateOffsetIfNeeded() {
		if (!offsetDirty) {
			return;
		}
		// As in setFile, currentPackage is used as is, without the time offset.
		offsetLeft = -((int) (currentPackage * ecgFile.getRenderer().getPixelsPerSecond()) - drawRect.width() / 2);
		offsetDirty = false;

	}

	/**
	 * Recalculates the vertical draw offset of the channels.
	 */
	void recenterChannels() {
		int ecgNum = ecgFile.getEcgNum();
		int channalSpaceWaveHeight = (int) (ecgFile.getRatio() * this.channelSpaceHeight);
		// The channels are centered on centerY of the draw area.
		int channelCenterY = this.drawRect.centerY();
		int offsetY0 = ecgNum * channalSpaceWaveHeight / 2;
		// Example: 3 channels at a 100 px pitch centered at 400 give offsetY = -(150 - 400 + 100)
		// = 150.
		offsetY = -(offsetY0 - channelCenterY + channalSpaceWaveHeight);

	}

	/**
	 * Releases the cached grid bitmap and its resources.
	 */
	@Override
	public void release() {
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
			cacheBitmap = null;

		}
	}

	/**
	 * Called when the window size/range changes.
	 *
	 * @param startSize current window start size
	 * @param endSize   current window end size
	 */
	@Override
	public void onRangeChanged(int startSize, int endSize) {
		if (interactiveListener != null) {
			interactiveListener.onSizeChanged(startSize, endSize);
		}

	}

	/**
	 * Forced to call the sample value by the channel and index.
	 *
	 * @param channel ECG channel index.
	 * @param index   Sampled point index.
	 * @return The sample value. 5000 means that no ecg in this index.
	 */
	@Override
	public short getSample(int channel, int index) {
		EcgChannel[] mData = ecgFile.getPackets();
		if (mData == null || mData[channel] == null) {
			// 5000 is the value used for no sample here and when the index is out of range.
			return 5000;

		}
		int size = mData[channel].getSize();

		// Sample index i maps to screen pixel i + offsetLeft, so the visible range is clamped to
		// the channel size.
		int start = drawRect.left - offsetLeft;
		int end = drawRect.right - offsetLeft;
		if (start < 0) {
			start = 0;
		}
		if (end > size) {
			end = size;
		}
		int i = index + start;
		// An index equal to end is still read, unless it reaches the channel size.
		if (i < start || i > end || i >= size) {
			return 5000;
		}
		return mData[channel].getValue(i);
	}

	/**
	 * Forced to return the number of the channels.
	 *
	 * @return The number of the channels.
	 */
	@Override
	public int getMeasureChannelsNum() {
		return ecgFile.getEcgNum();
	}

	/**
	 * Forced to return the offset x of channel.
	 *
	 * @return The offset x of channel.
	 */
	@Override
	public int getmOffsetLeft() {
		return this.offsetLeft;
	}

	/**
	 * Forced to return the width of the single channel when drawing.
	 *
	 * @return The width of the single channel when drawing.
	 */
	@Override
	public int getMeasureSingleChannelWidth() {
		return this.drawRect.width();
	}

	/**
	 * Forced to return the offset y of channel.
	 *
	 * @return The offset y of channel.
	 */
	@Override
	public int getmOffsetY() {
		return this.offsetY;
	}

	/**
	 * Shows the overlay cursor.
	 *
	 * @param newLine true to start the overlay with this view as source; false without it
	 */
	public void showOverlay(boolean newLine) {
		// A fling is stopped before the overlay starts so the wave does not move under the cursor.
		flingScroller.reset();
		if (newLine) {
			overlay.startZoom(ecgFile.renderer, drawRect, this);
		} else {
			overlay.startScroll(((ecgFile.renderer)), drawRect);
		}
	}

	/**
	 * Dismisses the overlay cursor.
	 */
	public void dismissOverlay() {
		overlay.reset();

	}

	/**
	 * Returns the RecordInfo at the given index.
	 *
	 * @param index symbolic index
	 * @return RecordInfo or null
	 */
	public RecordInfo getInfoAt(int index) {
		return ecgFile.getIndexEntry(index);
	}

	/**
	 * Returns the duration of the current file in seconds.
	 *
	 * @return number of seconds
	 */
	public int getFileSeconds() {
		return ((ecgFile.getSecondsElapsed()));

	}

	/**
	 * Formats a timestamp in milliseconds to a date-time string.
	 *
	 * @param timeInMillis timestamp in milliseconds
	 * @param ss           date format pattern
	 * @return formatted date-time string
	 */
	public static String formatTimestamp(long timeInMillis, String ss) {
		Date current = new Date(timeInMillis);
		SimpleDateFormat formatter = new SimpleDateFormat(ss);

		return formatter.format(current);

	}

	/**
	 * Returns formatted start/end time range for the current file.
	 *
	 * @return time range string
	 */
	public String getFileTimeInfo() {
		int file = this.getmCurrentFileIndex();

		int secondsElapsed = getFileSeconds();

		RecordInfo descOfIndex = getInfoAt(file);

		StringBuffer sb = new StringBuffer();
		// Without a timestamp only the seconds in brackets are returned; getInfoAt must not return
		// null here.
		if (descOfIndex.timestamp > 0) {

			String startTime = formatTimestamp(descOfIndex.timestamp, "yyyy-MM-dd HH:mm:ss");

			// The int product overflows past about 24 days of seconds, since secondsElapsed * 1000
			// is int.
			String toTime = formatTimestamp(descOfIndex.timestamp + secondsElapsed * 1000, "yyyy-MM-dd HH:mm:ss");
			sb.append(startTime);

			sb.append("--");
			sb.append(toTime);
		}
		sb.append(("(" + secondsElapsed + ")"));

		return sb.toString();
	}

	/**
	 * Returns the position string of the current file index.
	 *
	 * @return position string
	 */
	public String getPosition() {
		int recordSize = getRecordSize();
		int pos = getmCurrentFileIndex() + 1;
		// Shows the one-based position of the current file within the record count.
		return "当前" + pos + "段/共" + recordSize + "段";
	}

	// support ecg view config prop
	@Override
	public void setEcgColor(int ecgColor) {
		this.ecgColor = ecgColor;

	}

	@Override
	public void setTagColor(int tagColor) {
		this.tagColor = tagColor;

	}

	@Override
	public void setViewSize(int viewWidth, int viewHeight) {
		// Both arguments are stored as grid colors, not sizes; the cached grid is redrawn on the
		// next frame.
		this.gridColorMinor = viewWidth;
		this.gridColorMajor = viewHeight;
	}

	@Override
	public void setStandRectVisible(boolean standRectVisible) {
		this.standRectVisible = standRectVisible;

	}

	@Override
	public void setStandLineColor(int standLineColor) {
		this.standLineColor = standLineColor;

	}

	@Override
	public void setGridVisible(boolean gridVisible) {
		this.gridVisible = gridVisible;

	}

	@Override
	public void setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;

	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;

	}

	@Override
	public void setChannalSpaceHeigth(float channalSpaceHeight) {
		this.channelSpaceHeight = channalSpaceHeight;
	}

	boolean canScrollPastEdge(int deltaX) {
		// Always false, so a scroll outside the window never updates the index.
		return false;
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

	public void getDisplayData(){}
	/**
	 * Scroll handler for fling momentum scrolling.
	 */
	class ScrollScrollerHandler implements ScrollController.ScrollListener {

		/**
		 * Adds scroll deltas from fling velocity to the pending scroll accumulator.
		 *
		 * @param scrollDelta scroll delta in pixels
		 */
		@Override
		public void onScrollStep(float scrollDelta) {
			// Runs from advanceScroll inside drawContent, already holding touchLock.
			pendingScrollX += scrollDelta;
		}

		@Override
		public void onScrollStart() {

		}

		@Override
		public float getScrollSpeed() {

			// The fling speed scales with the current zoom in pixels per second.
			return ecgFile.getRenderer().getPixelsPerSecond();
		}

		@Override
		public void onDirectionChanged(int scrollDirection) {

		}

		@Override
		public void onScrollStop() {
		}

	}

}
