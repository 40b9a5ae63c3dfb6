/*
 * Runs on a BufferReadThread that pulls type-coded records from a sample source at display pace
 * and passes each one to its display callback. On each batch, readBatch measures the wall-clock
 * time since the last batch in sample periods. It then asks a BufferChecker how many samples to
 * release, and consumeSamples walks the source from the current position, passing every record to
 * dispatch until that many channel-sample records have gone out. Only records of type 0, 1 or 2
 * count toward that quota; records of other types are forwarded to their listeners in between.
 * start must load the configured sample rate and clocks before the thread starts, and reset puts
 * them back to their defaults.
 */
package com.calnenex.common.buffer;

import android.util.Log;

import com.calnenex.common.EcgConfig;
import com.calnenex.common.buffer.Callbacks.DoubleArrayListener;
import com.calnenex.common.buffer.Callbacks.FloatListener;
import com.calnenex.common.buffer.Callbacks.IntEventListener;
import com.calnenex.common.buffer.Callbacks.IntListener;
import com.calnenex.common.buffer.Callbacks.IntPairListener;
import com.calnenex.common.buffer.Callbacks.LifecycleListener;
import com.calnenex.common.buffer.Callbacks.LongTripleListener;
import com.calnenex.common.buffer.Callbacks.ShortArrayListener;
import com.calnenex.common.buffer.Callbacks.ShortListener;
import com.calnenex.common.buffer.Callbacks.ValueListener;
import com.calnenex.ecg.protocol.PacketCodec;
import com.calnenex.file.io.Notifier;
import com.calnenex.param.ecg.EcgResult;

import java.io.IOException;

/**
 * 线程 -- 获取内存数据
 * 仅显示缓冲区
 *
 */
public class EcgDisplayReader extends BufferReadThread {

	/**
	 * Decides how many channel samples each batch may release; its offset is set to one second of
	 * samples in start, and its divisor to the read rate in every readBatch.
	 */
	private BufferChecker buffer = new BufferChecker();
	private ShortArrayListener visualListener;// 数据监听
	private FrameListener frameListener;// 帧监听
	private ValueListener heartRateListener;
	private LongTripleListener waveListener;// 波形监听
	private FloatListener leadListener;
	private IntListener heartRateSink;
	private IntPairListener timeListener;
	private DoubleArrayListener analysisListener;
	private LifecycleListener stateListener;// 状态监听
	private IntEventListener qrsListener;
	private ShortListener scaleListener;
	private Notifier errorListener;
	private long startTime = 0;// 开始时间
	private long lastFrameTime = 0;// 上次绘制时间
	/**
	 * Samples per second, 200 until start reads the configured rate; it sets the frame span in
	 * elapsedFrames, e.g. 200 gives 1000 / 200 = 5 ms per sample.
	 */
	private int sampleRate = 200;// 采样频率
	/**
	 * Running count of channel samples dispatched since start; it is passed to buffer.onDataTick
	 * on every batch and zeroed in start.
	 */
	private long samplesDelivered = 0;

	public EcgDisplayReader() {
		super();
		setThreadName("DisplayReadMainBuffer");
		// Batch rate handed to the base class; readBatch passes this rate to the checker as its
		// divisor.
		setRate(50);
	}

	/**
	 * Loads the rate and zeroes the counter and both clocks before super.start, so the first
	 * readBatch measures elapsed time from this moment using the new rate.
	 */
	@Override
	public void start() {
		EcgConfig config = EcgConfig.getDefault();
		sampleRate = config.getSampleRate();// 采样频率
		buffer.setBufferOffset(sampleRate);
		samplesDelivered = 0;
		startTime = System.currentTimeMillis();
		lastFrameTime = startTime;
		super.start();
		Log.d(EcgDisplayReader.class.getSimpleName(), "start----"+"  name="+threadName);
	}

	@Override
	public void readBatch() {
		buffer.setDivisor(rate);
		// Distance between the source mark's timestamp and getLastPackageNum, given to the checker
		// along with the delivered count and the elapsed frames.
		long lastPackage = source.getMark().timestamp - getLastPackageNum();
		int paused = elapsedFrames();
		int samplesToRead = consumeSamples(buffer.onDataTick(lastPackage, samplesDelivered, paused));
		samplesDelivered += samplesToRead;
		// The frame callback fires once per batch, even when no sample was released.
		if (frameListener != null) {
			frameListener.onFrame();// 帧监听 一次
		}
	}

	/**
	 * Converts wall time since the last batch into whole sample periods and keeps the leftover
	 * milliseconds. Example at 200 Hz: the span is 5 ms, so 23 ms gives 4 periods and
	 * lastFrameTime = now - 3, and those 3 ms count toward the next batch instead of being lost.
	 */
	private int elapsedFrames() {
		long now = System.currentTimeMillis();
		long timePassed = now - lastFrameTime;
		// Integer division rounds the span down when the rate does not divide 1000, e.g. 300 Hz
		// gives 3 ms.
		long frameSpan = 1000 / sampleRate;
		int paused = (int) (timePassed / frameSpan);
		lastFrameTime = now - (int) (timePassed % frameSpan);
		return paused;
	}

	/**
	 * Walks the source as a ring from position, dispatching records until samplesToRead
	 * channel-sample records are counted, and returns the count, which may be lower. Example: with
	 * a quota of 2 and records [ch, result, ch], all three are dispatched, 2 is returned and
	 * position ends after the second channel record.
	 */
	private int consumeSamples(int samplesToRead) {// 读取数据个
		int back = 0;
		while (back < samplesToRead) {
			dataObject.clear();
			long time = source.getTimestamp(position, dataObject);
			// An empty read stops the batch and reports what was counted so far.
			if (dataObject.isEmpty()) {
				return back;
			}
			// A timestamp older than the last dispatched one ends the batch without dispatching or
			// advancing, so this record is tried again on the next batch.
			if (time < bufferPosition.timestamp) {
				break;
			}

			// Every record reaches its listener, but only channel samples count toward the quota.
			boolean displayed = dispatch(dataObject);// 给各种不同的实体
			if (displayed)
				back++;
			bufferPosition.timestamp = time;// 记录上一次时间信息
			position++;
			// Wraps to slot 0 once position reaches the source's count.
			if (position >= source.getCount()) {
				position = 0;
			}
			if (back < samplesToRead)
				continue;
			break;
		}
		return back;
	}

	/**
	 * Routes one record by its type code to the matching listener, casting value to the type its
	 * writer stored; a null listener just drops the record. Returns true only for types 0, 1 and
	 * 2, even with no visual listener set, so the quota counts samples in the stream rather than
	 * samples drawn.
	 */
	private boolean dispatch(DataObject data) {
		switch (data.type) {

			case 25: {
				if (analysisListener != null) {
					double[] seriesData = (double[]) data.value;
					analysisListener.onDoubleArray(seriesData);
				}
				break;
			}
			case 252:{
				if (visualListener != null){
					int[] vals = (int[])data.value;
					visualListener.onSampleCount(vals[0]);
				}
				break;
			}
			case 250: {
				int[] vals = (int[]) data.value;
				break;
			}
			case 251: {
				if (timeListener != null) {
					int[] vals = (int[]) data.value;
					timeListener.onIntPair(vals[0], vals[1]);
				}
				break;
			}
			case 253: {
				if (visualListener != null){
					int[] vals = (int[])data.value;
					visualListener.onSkip(vals[0]);
				}
				break;
			}
			// Only Boolean values reach the pace callback; other value types are ignored.
			case -16777212: {
				if (visualListener != null) {
					if ((data.value instanceof Boolean)) {
						Boolean flag = (Boolean) data.value;
						visualListener.onPaceDetected(flag.booleanValue());
					}
				}
				break;
			}
			// Heart-rate record holding a boxed Short, which is the form EcgProcessor.onInt
			// writes; another box type would fail this cast.
			case -16777216: {
				if (heartRateSink != null) {
					short heartrate = (short) data.value;
					heartRateSink.onInt(heartrate);
				}
				break;
			}
			case 22: {// 加速度值，x y z
				if (leadListener != null) {
					short[] orient = (short[]) data.value;
					// Each axis is scaled by 0.0039 before PacketCodec.magnitude combines the
					// three into one float; the raw axis values still go to onShortTriple.
					float gForce = PacketCodec.magnitude(
							PacketCodec.multiply(orient[0], 0.0039F),
							PacketCodec.multiply(orient[1], 0.0039F),
							PacketCodec.multiply(orient[2], 0.0039F));

					leadListener.onFloat(gForce);
					leadListener.onShortTriple(orient[0], orient[1],
							orient[2]);
				}
				break;
			}
			case 21: {
				if (scaleListener != null) {
					short bpm = (short) data.value;
					// The scaled value is multiplied by 10 and truncated to a short, keeping one
					// decimal place, e.g. 7.26 becomes 72.
					float ia = PacketCodec.toScaled(bpm,
							true);
					scaleListener.onShort((short) ((10 * ia)));
				}
				break;
			}
			case 23: {
				// A null result clears the displays: heart rate 0, flag 10000, and onCreate on the
				// state listener. EcgProcessor writes one of these when analysis times out.
				if (data.value == null) {
					if (heartRateListener != null) {
						heartRateListener.onValue(0);
					}
					if (timeListener != null) {
						timeListener.onFlag(10000);// 清空
					}
					if (stateListener != null) {
						stateListener.onCreate();
					}

				} else if ((data.value instanceof EcgResult)) {
					// paused and ready are checked independently, so onPause and onDestroy can
					// both fire for one result.
					EcgResult er = (EcgResult) data.value;

					if (heartRateListener != null) {
						heartRateListener.onValue(er.heartRate);
					}
					if (waveListener != null) {
						waveListener.onLongTriple(er.timestamp,
								er.baseTime, er.qtInterval);
					}
					if (timeListener != null) {
						timeListener.onFlag(er.prInterval);
					}
					if (qrsListener != null) {
						qrsListener.onEvent(er.qrsWidth);
					}
					if (stateListener != null) {
						if (er.paused) {
							stateListener.onPause();
						}
						if (er.ready) {
							stateListener.onDestroy();
						}
					}
				}
				break;
			}
			// 状态处理
			case -16777213: {
				if (visualListener != null) {
					if ((data.value instanceof Boolean)) {
						Boolean flag = (Boolean) data.value;
						visualListener.onLeadOff(flag.booleanValue());
					}
				}
				break;
			}
			case -16777214: {
				if (errorListener != null) {
					errorListener.onDataComplete();
				}
				break;
			}
			// Channel sample records: short arrays go to the visual listener, and the case returns
			// true whatever the value was.
			case 0:
			case 1:
			case 2: {// 原始数据，通道数据
				if (visualListener != null && data.value instanceof short[]) {
					visualListener.onShortArray((short[]) data.value);// 数据
				}
			}
			return true;
		}
		return false;
	}

	/** 专用绘图值监听（ECG）**/
	public void setVisualListener(ShortArrayListener listener) {
		visualListener = listener;
	}

	public void setHeartRateListener(ValueListener scaleListener) {
		this.heartRateListener = scaleListener;
	}

	public void setWaveListener(LongTripleListener canvasListener) {
		this.waveListener = canvasListener;
	}

	public void setHeartRateSink(IntListener scaleListener) {
		this.heartRateSink = scaleListener;
	}

	public void setTimeListener(IntPairListener scaleListener) {
		this.timeListener = scaleListener;
	}

	public void setStateListener(LifecycleListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setQrsListener(IntEventListener listener) {
		this.qrsListener = listener;
	}

	public void setScaleListener(ShortListener listener) {
		this.scaleListener = listener;
	}

	public void setLeadListener(FloatListener leadListener) {
		this.leadListener = leadListener;
	}

	/** 通用监听 **/
	public void setErrorListener(Notifier listener) {
		errorListener = listener;
	}

	public void setFrameListener(FrameListener listener) {
		this.frameListener = listener;
	}

	/**
	 * Registers one object in each of the twelve listener slots.
	 */
	public void setAllListeners(AllListeners listeners) {
		setLeadListener(listeners);
		setHeartRateSink(listeners);
		setVisualListener(listeners);
		setFrameListener(listeners);
		setHeartRateListener(listeners);// 添加监听
		setQrsListener(listeners);
		setTimeListener(listeners);
		setWaveListener(listeners);
		setStateListener(listeners);
		setScaleListener(listeners);
		setErrorListener(listeners);
		// The cast selects the DoubleArrayListener overload; without it Java would choose this
		// AllListeners overload again and recurse without end.
		setAllListeners((DoubleArrayListener) listeners);
	}

	public void setAllListeners(DoubleArrayListener listeners) {
		this.analysisListener = listeners;
	}

	/**
	 * 帧回调
	 */
	public interface FrameListener {
		void onFrame();
	}

	/**
	 * 回调整合
	 *
	 */
	public interface AllListeners extends DoubleArrayListener, ShortArrayListener,
			FrameListener, ValueListener, IntPairListener,LifecycleListener,
			LongTripleListener, IntListener,
			ShortListener, FloatListener, Notifier, IntEventListener {

	}

	/**
	 * Clears both clocks and returns the rate to 200 until the next start reads the configuration.
	 */
	@Override
	protected void reset() throws IOException{
		super.reset();
		lastFrameTime = 0;
		startTime = 0;
		sampleRate = 200;
	}
}
