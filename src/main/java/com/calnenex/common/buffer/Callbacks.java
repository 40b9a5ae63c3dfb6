/*
 * Groups the callback interfaces used to pass parsed samples, events and lifecycle signals between
 * components. CombinedListener merges the triple, int, short-array, short and Notifier callbacks
 * so that one object, such as DataServiceThread, can receive a whole parsed stream. Most
 * interfaces stand alone and carry one or two methods.
 */
package com.calnenex.common.buffer;

import com.calnenex.ecg.protocol.ParserListener;
import com.calnenex.file.RecordInfo;
import com.calnenex.file.io.Notifier;
import com.calnenex.param.ecg.EcgResult;

import java.io.IOException;

public class Callbacks {

    public interface DoubleArrayListener {
		void onDoubleArray(double[] buf);
	}

	/**
	 * Extends ParserListener, so implementers also take whatever parser callbacks it declares
	 * along with the skip, count and array callbacks here.
	 */
	public interface ShortArrayListener extends ParserListener {
		public void onSkip(int count);
		public void onSampleCount(int count);
		public void onShortArray(short[] buf);
	}

	/**
	 * 接受数据事件的接口
	 */
	public interface StreamListener extends Notifier {
		public void onOpen() throws IOException;
		public void onWrite(int count, byte[] data) throws IOException;
		public void onRecord(RecordInfo recordInfo) throws IOException, IllegalArgumentException;
		public void onClose() throws IOException;
	}

	public interface IntEventListener {
		void onEvent(int code);
	}

	public interface ShortTripleListener {
		void onShortTriple(short arg0, short arg1, short arg2);
	}

	public interface ShortListener {
		void onShort(short arg0);
	}

	public interface IntPairListener {
		void onIntPair(int ind, int value);
		void onFlag(int ind);
	}

	public interface ValueListener {
		void onValue(int value);
	}

	public interface LifecycleListener {
		void onCreate();
		void onPause();
		void onDestroy();
	}

	public interface LongTripleListener {
		void onLongTriple(long timestamp, long value, int code);
	}

	public interface IntListener {
		void onInt(int count);
	}

	/**
	 * Implementers of the float callback must also accept short triples.
	 */
	public interface FloatListener extends ShortTripleListener {
		void onFloat(float value);
	}

	public interface EcgDataListener {
		void onEcgParam(EcgResult result);
	}

	/**
	 * DataServiceThread implements this and turns every callback into a buffered DataObject.
	 */
	public interface CombinedListener extends ShortTripleListener, IntListener, ShortArrayListener, ShortListener, Notifier {
	}

	public interface StateListener {
		void onStateSample(long num, short value);
		void onStop();
		void onStart();

	}
}
