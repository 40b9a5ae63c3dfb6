package com.calnenex.file.io;

/**
 * One beat analysis result, the payload of a PARAM packet (type 0x17).
 * <p>
 * The wire fields are written by ParamEncoder under the tag of the same slot as the 25-slot sample
 * frame of the signal processor: tag0 timestamp, tag1 heartRate, tag2 prInterval (holds the RR
 * interval), tag3 qtInterval (beat label code 0..7), tag6/8/11..14 amplitudeN, tag15..22 timingN,
 * tag24 qrsWidth (rhythm code 0..16), tag32 timingSum, tag33 timingDiff, tag34 timeSpan, tag36 extra
 * (atrial fibrillation marker: 0 none, 2 ongoing, 4 or more onset with that many beats back).
 * The other fields live only in memory and are not stored in a file.
 */
public class EcgRecordFields {

    /** 30 bits on the wire; in a file, the ms offset from the segment start */
    public int timestamp;
    /**
     * The wire order and widths are decided by ParamEncoder; the tag list above gives the slot for
     * each field.
     */
    public short heartRate;
    public short prInterval;
    /** one byte on the wire */
    public short qtInterval;
    public short amplitude6;
    public short amplitude8;
    public short amplitude11;
    public short amplitude12;
    public short amplitude13;
    public short amplitude14;
    public short timing15;
    public short timing16;
    public short timing17;
    public short timing18;
    public short timing19;
    public short timing20;
    public short timing21;
    public short timing22;
    /** one byte on the wire */
    public short qrsWidth;
    public short timingSum;
    public short timingDiff;
    /** 30 bits on the wire */
    public int timeSpan;
    /** one byte on the wire */
    public short extra;

    /**
     * sampleIndex and every field below it are never encoded, so changing them does not alter the
     * file format.
     */
    public int sampleIndex;
    /**
     * This is the number of samples from the R peak to the moment the result is written.
     * SampleFileWriter subtracts it from the segment sample count to get timestamp.
     */
    public int offset;
    public long baseTime;
    public String label;
    public boolean ready;
    public boolean paused;
    public short[] samples;
    public short rhythmCode;
    public short beatCount;
    public int maxValue;
    public int minValue;
    public int average;
    public int sampleCount;
    public short duration;
    public short flags;
    public short status;
    public short level;
    public short kind;
    public short csvValue1;
    public short csvValue2;
    public short csvValue4;
    public short csvValue19;
}
