/*
 * Keeps a rolling window of multichannel ECG samples, one ShortRingBuffer per channel, sized from
 * the configured sample rate times a duration in seconds. Writers push one value per channel
 * through addSamples. Readers take the latest samples per channel, one cross-channel vector at an
 * offset, or a deep copy. Most access holds the instance lock, so copy gives a snapshot that stays
 * consistent with concurrent addSamples calls. After refreshCount, getChannelData offsets from 0
 * to getSamplesPerChannel()-1 walk from oldest to newest.
 */
package com.calnenex.param.ecg;

import com.calnenex.common.EcgConfig;

public class EcgChannelBuffer {

	ShortRingBuffer[] channels;
	EcgConstant.ECG_TYPE ecgType;
	int samplesPerChannel = 0;
	static int defaultDuration = 30;
	int duration;
	
	public EcgChannelBuffer(EcgConfig collector) {
		this(defaultDuration,collector);
	}

	public EcgChannelBuffer(int duration,EcgConfig collector) {
		this.duration = duration;
		// Capacity per channel is rate times seconds; for example, 500 Hz with the default 30 s
		// gives 15000 samples.
		samplesPerChannel = collector.getSampleRate() * duration;
		this.ecgType = collector.getEcgType();
		channels = new ShortRingBuffer[EcgConstant.ECG_TYPE
				.getChannelNum(ecgType)];
		if(channels == null)
			return;
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new ShortRingBuffer(samplesPerChannel, (short) 0);
		}
	}
	public void refreshCount() {
		synchronized (this) {
			if(channels==null) return;
			for (int i = 0; i < channels.length; i++) {
				channels[i].trim();
			}
			// addSamples writes every channel together, so each trimmed ring holds the same count
			// and channel 0's size stands for all of them.
			samplesPerChannel = channels[0].size();
		}
	}

	public void clear() {
		if(channels==null) return;
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new ShortRingBuffer(samplesPerChannel, (short) 0);
		}
	}
	public int getSamplesPerChannel() {
		synchronized (this) {
			return samplesPerChannel;
		}
	}

	public EcgConstant.ECG_TYPE getEcgType() {
		return ecgType;
	}

	public void addSamples(short[] samples) {
		// A vector whose length differs from the channel count is dropped without error.
		if (samples.length != channels.length)
			return;
		synchronized (this) {
			int idx = 0;
			for (ShortRingBuffer b : channels) {
				b.put(samples[idx++]);
			}
		}
	}

	public void dump() {
		for (ShortRingBuffer b : channels) {
			b.dump();
		}
	}

	public short[][] getChannelsData(int len) {
		synchronized (this) {
			short[][] data = new short[channels.length][];
			for (int i = 0; i < channels.length; i++) {
				// getLatest yields null when len exceeds a channel's capacity, so entries of the
				// result can be null.
				data[i] = channels[i].getLatest(len);
			}
			return data;
		}
	}

	public EcgChannelBuffer(EcgChannelBuffer b) {
		this.channels = b.copyChannels();
		this.ecgType = b.getEcgType();
		this.samplesPerChannel = b.getSamplesPerChannel();
		this.duration = b.duration;
	}

	public EcgChannelBuffer copy() {
		synchronized (this) {
			return new EcgChannelBuffer(this);
		}
	}

	public short[] getChannelData(int offset) {
		synchronized (this) {
			short[] data = new short[channels.length];
			for (int i = 0; i < channels.length; i++) {
				data[i] = channels[i].getAt(offset);
			}
			return data;
		}
	}

	private ShortRingBuffer[] copyChannels() {
		ShortRingBuffer[] channels = getChannels();
		ShortRingBuffer[] newChannels = new ShortRingBuffer[channels.length];
		for (int i = 0; i < newChannels.length; i++) {
			newChannels[i] = channels[i].copy();
		}
		return newChannels;
	}

	public ShortRingBuffer[] getChannels() {
		synchronized (this) {
			return channels;
		}
	}
}
