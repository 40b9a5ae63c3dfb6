/*
 * Holds one EcgChannel per ECG channel, each built with capacity sampleNum, and moves data across
 * them as vectors holding one value per channel. addSamples and addSamplesRaw append a vector, and
 * getSamples reads one back by index. The flag is always set on all channels together, so channel
 * 0's flag stands for the whole set. refreshChannels swaps each channel for its copy and takes the
 * new sample count from channel 0's capacity.
 */
package com.calnenex.param.ecg;

public class EcgPackageBuffer{
	int sampleNum=0;
	EcgChannel[] channels;
	public EcgPackageBuffer(EcgConstant.ECG_TYPE ecgType, int sampleNum) {
		this.sampleNum=sampleNum;
		channels = new EcgChannel[EcgConstant.ECG_TYPE.getChannelNum(ecgType)];
		if(channels == null) return;
		for (int i = 0; i < channels.length; i++) {
			channels[i]=new EcgChannel(this.sampleNum,(short)0,true);
		}
	}
	public void init() {
	}

	public void refreshChannels() {
		EcgChannel[] buffer = new EcgChannel[getChannelCount()];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = channels[i].copy();
		}
		channels = buffer;
		sampleNum = channels[0].capacity;
	}

	public int getChannelCount() {
		return channels.length;
	}
	public void setFlag(boolean flag){
		for(int i=0;i<channels.length;i++)
			channels[i].setFlag(flag);
	}
	public void toggleFlag() {
		setFlag(!channels[0].flag);
	}
	public int getCount(){
		// With no channel array, the count falls back to 0 and isFlag to true.
		if(channels==null||channels[0]==null) return 0;
		return channels[0].getCount();		
	}
	public boolean isFlag(){
		if(channels==null||channels[0]==null) return true;
		return channels[0].isFlag();		
	}

	public void addSamples(short[] samples) {
		// A vector of mismatched length is ignored, leaving every channel unchanged.
		if (samples.length != channels.length)
			return;
		for (int i = 0; i < channels.length; i++) {
			channels[i].add(samples[i]);
		}
	}	
	public void addSamplesRaw(short[] samples) {
		if (samples.length != channels.length)
			return;
		for (int i = 0; i < channels.length; i++) {
			channels[i].addRaw(samples[i]);
		}
	}

	public int getSampleNum() {
		return sampleNum;
	}

	public EcgChannel[] getChannels() {
		return channels;
	}
	public short[] getSamples(int idx) {
		short[] v = new short[getChannelCount()];
		for (int i = 0; i < v.length; i++) {
			v[i] = channels[i].get(idx);
		}
		return v;
	}

	public void resetChannels(){
		for (int i = 0; i < channels.length; i++) {
			channels[i].reset();	
		}
	}

}
