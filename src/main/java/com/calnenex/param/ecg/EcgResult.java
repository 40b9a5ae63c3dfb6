/*
 * Holds one ECG measurement (heart rate, PR, QT and QRS intervals and timestamps) and can attach
 * raw samples together with an EcgRecordFields snapshot of those values. Constructors leave any
 * interval they do not take at zero. setPrInterval is the only setter that updates the snapshot,
 * so public fields written directly after attachSamples no longer match it.
 */
package com.calnenex.param.ecg;

import com.calnenex.file.io.EcgRecordFields;

public class EcgResult {
	public long timestamp = 0;
	/**
	 * Only the six-argument constructor sets baseTime; every other path leaves it at 0.
	 */
	public long baseTime = 0;
	/** 心率 */
    public short heartRate = 0;
    /** PR间期 */
    public short prInterval = 0;
    /** QT间期 */
    public short qtInterval = 0;
    /** 结果描述 */
    public String label = "";
    
    
    public short qrsWidth = 0;
    
    public short[] samples = null;
    public EcgRecordFields recordFields = null;
    
    public boolean paused;
    
    public boolean ready;
    
    public EcgResult(long timestamp, short heartRate, short prInterval, short qtInterval) {
        this.timestamp = timestamp;
        this.heartRate = heartRate;
        this.prInterval = prInterval;
        this.qtInterval = qtInterval;
    }
    
    public EcgResult(long timestamp, short heartRate, short prInterval, short qtInterval, short qrsWidth) {
        this.timestamp = timestamp;
        this.heartRate = heartRate;
        this.prInterval = prInterval;
        this.qtInterval = qtInterval;
        this.qrsWidth = qrsWidth;
    }

    public EcgResult(long timestamp, long baseTime, short heartRate, short prInterval, short qtInterval, short qrsWidth) {
        this.timestamp = timestamp;
        this.baseTime = baseTime;
        this.heartRate = heartRate;
        this.prInterval = prInterval;
        this.qtInterval = qtInterval;
        this.qrsWidth = qrsWidth;
    }


    /**
     * Timestamp and all intervals stay 0 with this constructor.
     */
    public EcgResult(short heartRate) {
        this.heartRate = heartRate;
    }
    
    public void setPrInterval(short prInterval) {
        this.prInterval = prInterval;
        if (recordFields != null) {
            recordFields.prInterval = this.prInterval;
        }
    }
    
    /**
     * A null samples argument returns early, keeping any earlier samples and snapshot.
     */
    public void attachSamples(short[] samples, float frequency, int length) {
        if (samples == null) {
            return;
        }
        this.samples = samples;
        // Each call replaces recordFields with a new object, so values written to the previous one
        // are dropped; prInterval is copied here and kept in step later through setPrInterval.
        recordFields = new EcgRecordFields();
        recordFields.prInterval = prInterval;
        recordFields.qrsWidth = qrsWidth;
        recordFields.qtInterval = qtInterval;
        // The cast keeps only the low 32 bits of the long timestamp.
        recordFields.timestamp = (int) timestamp;
        recordFields.heartRate = heartRate;
    }
    
    @Override
	public String toString() {
		// baseTime, qrsWidth and label are left out of this text.
		return "result:" + timestamp + "," + heartRate + "," + prInterval + "," + qtInterval;
	}
}
