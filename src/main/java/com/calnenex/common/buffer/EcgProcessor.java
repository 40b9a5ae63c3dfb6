/*
 * Takes channel samples and analysis events from its callbacks, optionally filters and inverts the
 * samples, and stores everything as type-coded records in a 60000-entry DataStructBuffer keyed by
 * the current package number. Each processSamples call is one package: it writes the samples,
 * passes one sample value to the signal processor, advances the counters, checks for an analysis
 * timeout, and writes a file-start marker if one is pending. start sets the pending flag, which
 * the next package turns into the marker and a Listener.onFileStart call, and more than 3600
 * seconds of packages requests another. Other callbacks write at the current package number
 * without advancing it.
 */
package com.calnenex.common.buffer;

import android.util.Log;

import com.calnenex.common.EcgConfig;
import com.calnenex.common.TypeInfoUtil;
import com.calnenex.common.buffer.Callbacks.CombinedListener;
import com.calnenex.axis.MhealthConfig;
import com.calnenex.file.RecordInfo;
import com.calnenex.param.ecg.EcgConstant;
import com.calnenex.param.ecg.EcgResult;
import com.calnenex.process.SampleFilter;
import com.calnenex.sdk.SdkHelper;
import com.calnenex.signal.activity.EcgAndActivitySignalProcessor;
import com.calnenex.signal.activity.EcgAndActivitySignalProcessor.SignalListener;
import com.calnenex.test.EcgAnalyzer;
import com.calnenex.test.TestCallEcgActivity;

public class EcgProcessor implements CombinedListener, SignalListener {
	private DataStructBuffer cache;
	private SampleSink sink;
	private EcgConfig config;// 配置
	private EcgAnalyzer testCaller = null;// 原始算法
	/**
	 * Type code under which every sample array is written, derived from the configured ECG type.
	 */
	private byte channel = -1;// 数据通道

	// 时间变量
	private long sampleCounter = 0;// 采样计数
	private long analysisCounter = 0;// 分析计数（加速度）

	// 状态变量
	private boolean startPending = false;// 开始标志
	private boolean recording = false;// 是否正在记录

	private long startTime = 0;// 开始时间（加速度）
	private long packageNum = 0;// 数据包序列
	private RecordInfo recordFile;// 文件索引
	private Listener listener;// 数据收集监听器
	private long lastResultTime = 0;// 上次结果返回时间戳
	/**
	 * Seconds of packages since the last file-start request; above 3600 another start is
	 * requested.
	 */
	private int secondCounter = 0;// 秒计数器

	// 信号处理配置
	private boolean smoothingEnabled = false;
	private boolean baselineEnabled = false;
	private boolean leadOffEnabled = false;
	private boolean filterEnabled = false;
	private boolean invertEnabled = false;
	private TestCallEcgActivity.POWER_LINE_FILTER powerLineFilter = TestCallEcgActivity.POWER_LINE_FILTER.NO;
	// 信号处理算法
	private EcgAndActivitySignalProcessor ecgFilter = new EcgAndActivitySignalProcessor();

	/**
	 * Heart rate of the last result written, or 0 after a null one.
	 */
	private int resultCount = 0;

	/**
	 * 数据监听
	 *
	 */
	public interface Listener {
		void onReady();

		void onFileStart(RecordMark mark);
	}

	public void onAnalysisBatch(int[] timePoints, double[] sdsd, int[] pNNx,
								double mean, double rrSdnn, double lfHf, double rsa,
								double lfPower) {
	}

	/**
	 * processor and filterState are declared near the end, but as field initializers they run
	 * before this body, so processor already exists when configure is called.
	 */
	public EcgProcessor() {
		ecgFilter.setListener(this);// 设置监听
		// 配置信息
		config = EcgConfig.getDefault();
		processor.configure(config.getSampleRate(), channelCountOf(config.getEcgType()));
		// 采集通道
		channel = TypeInfoUtil.toEcgTypeCode(config.getEcgType());
		// 数据缓冲
		cache = new DataStructBuffer(60000);
		// sink and getCache expose the same buffer.
		sink = cache;
		testCaller = EcgAnalyzer.getInstance();// 检测算法
		testCaller.startMeasure(config.getSampleRate());// 采样频率
		this.loadSettings();
	}

	/**
	 * Channel count for the sample filter; any type other than ECG_8, ECG_4 or ECG_3 counts as
	 * one.
	 */
	private int channelCountOf(EcgConstant.ECG_TYPE t) {
		switch (t) {
			case ECG_8:
				return 8;
			case ECG_4:
				return 4;
			case ECG_3:
				return 3;
		}
		return 1;
	}

	/**
	 * Unlike the constructor, this also sets the signal processor's sample rate and data rate.
	 */
	public void reloadConfig() throws Exception {
		config = EcgConfig.getDefault();
		// 重置原始算法
		testCaller.startMeasure(config.getSampleRate());
		//滤波器采样频率
		ecgFilter.setSampleRate(config.getSampleRate());
		//算法采样率
		ecgFilter.setAccSample(config.getDataRate());
		channel = TypeInfoUtil.toEcgTypeCode(config.getEcgType());
		processor.configure(config.getSampleRate(), channelCountOf(config.getEcgType()));
	}

	public void setFilterMode(int mode) {
		ecgFilter.setDeviceMode(mode);
	}

	/**
	 * Flushes first, then clears the buffer and stops the signal processor and the sample filter.
	 */
	public void stop() {
		flush();
		cache.reset();
		ecgFilter.stopAcquisition();
		processor.reset();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 开始记录
	 */
	public void start(long start, String filePath) {
		// recording must be true before requestFileStart, which returns early otherwise; the
		// marker itself is written by the next processSamples.
		recording = true;
		startTime = System.currentTimeMillis();
		lastCallbackTime = 0;
		recordFile = new RecordInfo(start, filePath);
		requestFileStart();
	}

	/**
	 * Clears recording state but leaves packageNum and the buffer untouched.
	 */
	public void reset() {
		startTime = 0;
		analysisCounter = 0;
		lastCallbackTime = 0;
		recording = false;
		recordFile = null;
	}

	/**
	 * Only arms a pending start; it shares the object lock with sendFileStart.
	 */
	public synchronized void requestFileStart() {
		if (!recording)
			return;
		secondCounter = 0;
		if (!startPending)
			startPending = true;
	}

	boolean dataReady = false;
	short[] sampleBuffer = null;
	long lastCallbackTime = 0;

	/**
	 * Runs on every package but acts only when a start is pending: it restarts the analyzer,
	 * zeroes both counters, writes a file-start record carrying recordFile at the current package
	 * number, and tells the listener that package number and the value writeValue returned.
	 */
	synchronized void sendFileStart() {
		if (!startPending)
			return;// 未就绪无法开始
		testCaller.startMeasure(config.getSampleRate());
		RecordMark h = new RecordMark();
		sampleCounter = 0;
		analysisCounter = 0;

		int skip = cache.writeValue(packageNum, -16777215, recordFile);
		h.timestamp = packageNum;
		h.count = skip;
		if (listener != null) {
			listener.onFileStart(h);
			Log.d(getClass().getSimpleName(), "addEcgAnalysisStartPackage---newFileStart");
		}
		startPending = false;
	}

	public SampleSource getCache() {
		return cache;
	}

	public void loadSettings() {
		SdkHelper sh = SdkHelper.getInstance();
		// Smoothing and baseline each come from their own filter getter.
		smoothingEnabled = sh.isSmoothFilter();
		baselineEnabled = sh.isBaselineFilter();
		leadOffEnabled = sh.isHighPassFilter();
		powerLineFilter = sh.getPowerLineFilter();
		filterEnabled = sh.isLowPassFilter();
		invertEnabled = sh.isNotchFilter();
	}

	/**
	 * 处理数据 分发数据
	 */
	public void processSamples(short[] originSamples) {
		// The filter works in place, so it gets a copy and the caller's array is left unchanged;
		// clearBuffer notes that originSamples is now a new array.
		boolean clearBuffer = false;
		if (filterEnabled) {
			short[] filterInput = new short[originSamples.length];
			System.arraycopy(originSamples, 0, filterInput, 0,
					originSamples.length);
			originSamples = filterSamples(filterInput);
			clearBuffer = true;
		}
		// A null from the filter drops the package: nothing is written and packageNum does not
		// advance.
		if (originSamples == null)
			return;// 不做处理
		if (invertEnabled) {
			if (!clearBuffer) {// 重新开辟地址
				short[] swapBuffer = new short[originSamples.length];
				System.arraycopy(originSamples, 0, swapBuffer, 0,
						originSamples.length);
			}
			originSamples = invertSamples(originSamples);
		}

		cache.writeValue(packageNum, channel, originSamples);

		// 执行算法的数据
		short data = 0;
		// The signal processor gets one value per package: index 1 when there are several
		// channels, otherwise index 0, shifted up by 2048.
		if (originSamples.length > 1) {
			data = originSamples[1];
		} else {
			data = originSamples[0];
		}
		ecgFilter.setParam((short) (data + 2048));
		packageNum++;
		sampleCounter++;
		// One second passes every sampleRate packages; at 200 Hz, secondCounter reaches 3601 after
		// 720200 packages and requests a new file.
		if (packageNum % config.getSampleRate() == 0) {// 每秒计数
			secondCounter++;
			if (secondCounter > 3600) {//重开文件
				secondCounter = 0;
				requestFileStart();
			}
		}
		// Both a timeout's null result and a file-start marker land at the already incremented
		// package number.
		checkTimeout();
		sendFileStart();
	}

	private long lastSyncTime = 0L;// 上次同步时间

	/**
	 * Only non-null results refresh the clock that checkTimeout reads.
	 */
	private void recordResult(EcgResult r) {
		if (r != null) {
			lastResultTime = System.currentTimeMillis();// 结果时间
			sendResult(r);
		}
		lastSyncTime = System.currentTimeMillis();// 状态同步时间
	}

	/**
	 * 查找是否超时
	 */
	private void checkTimeout() {
		// The first call only seeds the clock.
		if (lastResultTime == 0) {
			lastResultTime = System.currentTimeMillis();
		}
		long now = System.currentTimeMillis();
		long span = now - lastResultTime;
		// After more than 5 s without a result, this restarts the analyzer at the current sample
		// count and writes a null result so the displays clear. It then resets the clock, so the
		// step repeats every 5 s while results stay absent.
		if (span > 5000) {
			testCaller.startMeasure(config.getSampleRate());
			testCaller.setStartTime(sampleCounter);
			sendResult(null);
			lastResultTime = now;// 记录最后一次心电时间
		}
	}

	@Override
	public void onShortArray(short[] onlineShorts) {
		processSamples(onlineShorts);
	}

	@Override
	public void onInt(int heartRate) {
		cache.writeValue(packageNum, -16777216, new Short((short) heartRate));
	}

	@Override
	public void onSampleCount(int i) {
	}

	@Override
	public void onSkip(int position) {
	}

	/**
	 * 发送结果
	 */
	public void sendResult(EcgResult er) {
		// prInterval is converted by EcgAnalyzer.convertSampleTime at the sample rate and written
		// back, truncated to a short, before the result is stored as type 23.
		if (er != null) {
			short qt = (short) EcgAnalyzer.convertSampleTime((int) er.prInterval,
					config.getSampleRate());
			resultCount = er.heartRate;
			er.setPrInterval(qt);
			cache.writeValue(packageNum, 23, er);
		} else {
			Log.d(getClass().getSimpleName(), "addEcgAnalysisResult--  null   packageNum=" + packageNum);
			cache.writeValue(packageNum, 23, null);
			resultCount = 0;
		}
	}

	@Override
	public void onShort(short bpm) {
		cache.writeValue(packageNum, 21, new Short(bpm));
	}

	@Override
	public void onShortTriple(short x, short y, short z) {
		// The stored triple is remapped by MhealthConfig, while the signal processor gets the raw
		// axes.
		short[] orient = MhealthConfig.getInstance().remap(x, y, z);
		cache.writeValue(packageNum, 22, orient);
		ecgFilter.processSamples(x, y, z);

		analysisCounter++;
		long now = System.currentTimeMillis();
		if (startTime == 0) {
			startTime = now;
		}
		// lastCallbackTime moves forward at most once per second of wall time.
		long d = now - lastCallbackTime;
		boolean tooFrequently = d > 1000;
		if (tooFrequently) {
			lastCallbackTime = now;
		}
	}

	@Override
	public void onDataComplete() {
		cache.writeValue(packageNum, -16777214, null);
	}

	private short[] invertSamples(short[] originSamples) {
		if (originSamples == null)
			return null;
		for (int i = 0; i < originSamples.length; i++) {
			originSamples[i] = (short) negate(originSamples[i]);
		}
		return originSamples;
	}

	/**
	 * Shifts the samples up by 2048 in place for SampleFilter and shifts its output back; a null
	 * output, or one whose first value is zero or less, yields null.
	 */
	private short[] filterSamples(short[] originSamples) {
		if (originSamples == null)
			return null;
		for (int i = 0; i < originSamples.length; i++) {
			originSamples[i] = (short) (originSamples[i] + 2048);
		}
		short[] out = processor.filter(originSamples);
		if (out == null)
			return null;
		if (out[0] <= 0)
			return null;
		for (int i = 0; i < out.length; i++) {
			out[i] = (short) (out[i] - 2048);
		}
		return out;
	}

	/**
	 * Same 2048 shift around extractValue; a result of zero or less becomes Short.MAX_VALUE.
	 */
	private short mapSample(short bpm) {
		int newBpm = ecgFilter.extractValue(bpm + 2048, filterState);
		if (newBpm > 0) {
			newBpm -= 2048;
			return (short) newBpm;
		} else {
			return Short.MAX_VALUE;
		}
	}

	@Override
	public void onLeadOff(boolean leadOffState) {
		// Writes only on a change; lastFlag starts false, so an initial false is never stored.
		if (lastFlag != leadOffState) {
			lastFlag = leadOffState;
			cache.writeValue(packageNum, -16777213,
					Boolean.valueOf(leadOffState));
		}
	}

	@Override
	public void onDoubleData(double[] analysisData) {
		cache.writeValue(packageNum, 25, analysisData);
	}

	@Override
	public void onEcgFrame(EcgResult result, int[] arrhythIndex, int[] interval) {
		recordResult(result);
		// The interval pair is stored as type 251 only when its first value is positive.
		if (interval[0] > 0) {
			int[] vals = new int[]{interval[0], interval[1]};
			cache.writeValue(packageNum, 251, vals);
		}
	}

	@Override
	public void onEvent(int e) {
		cache.writeValue(packageNum, 252,
				new int[]{e});
	}

	@Override
	public void onStatus(int s) {
		cache.writeValue(packageNum, 253,
				new int[]{s});
	}

	@Override
	public void onPaceDetected(boolean detected) {
		cache.writeValue(packageNum, -16777212, Boolean.valueOf(detected));
	}

	private SampleFilter processor = new SampleFilter();
	private int[] filterState = new int[2];
	private boolean lastFlag = false;

	private int negate(short value) {
		return -value;
	}

	public void flush() {
	}

}
