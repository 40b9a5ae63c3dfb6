/*
 * Stores short samples in a fixed array, overwriting the oldest once it is full. writeIndex is the
 * next slot to fill, and count saturates at capacity. When the buffer is full, writeIndex also
 * marks the oldest sample, so getAt offsets walk from oldest to newest. trim shrinks a partly
 * filled buffer to exactly its contents so the same holds. Most reads and writes lock the
 * instance.
 */
package com.calnenex.param.ecg;

import android.util.Log;

/**
 * 循环数组,如果写入的数据量大于容量,则循环覆盖
 */
public class ShortRingBuffer {
	short[] buffer;
	int writeIndex = 0;
	int count = 0;
	final short fillValue;

	public ShortRingBuffer(int capacity, short init) {
		assert (capacity > 0);
		this.fillValue=init;
		buffer = new short[capacity];
		fill(init);
	}

	public ShortRingBuffer(ShortRingBuffer buffer) {
		assert (buffer != null);
		synchronized (buffer) {
			this.buffer = buffer.copyBuffer();
			this.fillValue=buffer.fillValue;
			this.count = buffer.count;
			// writeIndex is reduced mod capacity, which matches the copied array.
			if (count == 0)
				this.writeIndex = 0;
			else
				this.writeIndex = buffer.writeIndex % this.buffer.length;
		}
	}
	public boolean isFillValue(short value){
		return value==fillValue;
	}
	public int getFillValue(){
		return fillValue;
	}
	private void fill(short t) {
		synchronized (this) {
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = t;
			}
			writeIndex = 0;
			count = 0;
		}
	}

	/**
	 * 放入新的元素到缓冲区,如果缓冲区已满,则覆盖当前最旧的元素
	 * 
	 * @param t
	 */
	public void put(short t) {
		synchronized (this) {
			buffer[writeIndex] = t;
			count++;
			if (count > buffer.length)
				count = buffer.length;
			advance();
		}
	}

	/**
	 * 批量放入数据
	 * 
	 * @param t
	 */
	public void addAll(short[] t) {
		synchronized (this) {
			for (int i = 0; i < t.length; i++) {
				buffer[writeIndex] = t[i];
				count++;
				advance();
			}
			if (count > buffer.length)
				count = buffer.length;
		}
	}

	private void advance() {
		writeIndex++;
		writeIndex = (writeIndex + buffer.length) % buffer.length;
	}

	/**
	 * 用于拷贝这个循环数组,list中的元素按由旧到新排列
	 * 
	 * @param start
	 *            要取得偏移,0表示最新的一个
	 * @param len
	 *            要取得的元素个数,不能超出容量
	 * @return
	 */
	public short[] copyLatest(int start, int len) {
		assert (start >= 0 && len > 0);
		if (len + start > buffer.length)
			return null;
		synchronized (this) {
			// Fewer stored samples than requested shorten the result rather than padding it with
			// the fill value.
			int realLen = Math.min(len, size());
			short[] sent = new short[realLen];
			// Example: capacity 5 after putting 1 to 7 holds [6,7,3,4,5] with writeIndex 2.
			// copyLatest(0,3) starts at index 4 and returns 5,6,7; with start 1 it returns 4,5,6.
			int index = (writeIndex - realLen - start + buffer.length)
					% buffer.length;
			for (int i = 0; i < sent.length; i++) {
				sent[i] = buffer[wrapIndex(index + i)];
			}
			return sent;
		}
	}

	/**
	 * 返回最旧的一个元素
	 * 
	 * @return
	 */
	public short getAt(int offset) {
		// Before the buffer is full, low offsets land on unwritten slots. Example: capacity 5
		// holding 1,2 has writeIndex 2, so getAt(0) reads buffer[2], which still holds the fill
		// value.
		return buffer[(offset + writeIndex + buffer.length) % buffer.length];
	}

	private short[] copyBuffer() {
		short[] copy = new short[buffer.length];
		for (int i = 0; i < copy.length; i++) {
			copy[i] = buffer[i];
		}
		return copy;
	}

	public short[] getLatest(int len) {
		return copyLatest(0, len);
	}

	private int wrapIndex(int index) {
		return index % buffer.length;
	}

	public int size() {
		synchronized (this) {
			return count > buffer.length ? buffer.length : count;
		}
	}

	boolean isFull() {
		synchronized (this) {
			return count == buffer.length;
		}
	}

	public void trim() {
		if (isFull())
			return;
		synchronized (this) {
			int newSize = size();
			short[] newBuffer = new short[newSize];
			// Below capacity no write has wrapped, so the samples sit at 0 to count-1 in order.
			// After the copy the buffer is exactly full, and writeIndex 0 points at the oldest
			// sample, as in the full case.
			System.arraycopy(buffer, 0, newBuffer, 0, newSize);
			buffer = newBuffer;
			writeIndex = 0;
		}
	}

	public void dump() {
		Log.v("arrayQueue", "point=" + writeIndex + ",len=" + count);
		for (int i = 0; i < buffer.length; i++) {
			Log.v("arrayQueue", "mdata[" + i + "]=" + buffer[i]);
		}
	}

	public ShortRingBuffer copy() {
		return new ShortRingBuffer(this);
	}
}
