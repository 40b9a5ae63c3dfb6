package com.calnenex.param.ecg;

/**
 * One channel of pixel-rate samples, kept in a ring of fixed capacity; index 0 is the oldest
 * sample held. The flag is a per-channel state bit that EcgPackageBuffer sets and reads for all
 * channels together.
 */
public class EcgChannel extends ShortRingBuffer {
	public int capacity;
	public boolean flag;

	public EcgChannel(int capacity, short fill, boolean flag) {
		super(capacity, fill);
		this.capacity = capacity;
		this.flag = flag;
	}

	private EcgChannel(EcgChannel channel) {
		super(channel);
		// The capacity comes from the copied buffer's length.
		this.capacity = buffer.length;
		this.flag = channel.flag;
	}

	public void add(short value) {
		put(value);
	}

	public void addRaw(short value) {
		put(value);
	}

	/**
	 * Sample at index from the oldest one held.
	 */
	public short get(int index) {
		synchronized (this) {
			// Once count reaches capacity the ring has wrapped, so the oldest sample is read from
			// writeIndex; before that it starts at slot 0. An index at or past size() is not
			// rejected and wraps modulo the capacity.
			int start = count >= buffer.length ? writeIndex : 0;
			return buffer[(start + index) % buffer.length];
		}
	}

	public short getValue(int index) {
		return get(index);
	}

	public int getSize() {
		return size();
	}

	public int getLength() {
		return size();
	}

	public int getCount() {
		return size();
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}

	public void reset() {
		synchronized (this) {
			// Emptied slots hold fillValue again, as after construction.
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = fillValue;
			}
			writeIndex = 0;
			count = 0;
		}
	}

	public EcgChannel copy() {
		synchronized (this) {
			return new EcgChannel(this);
		}
	}
}
