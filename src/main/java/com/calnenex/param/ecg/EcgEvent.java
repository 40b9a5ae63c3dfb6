package com.calnenex.param.ecg;

/**
 * One analysed beat of the live stream, as shown by EcgBrowser: the sample position of the beat,
 * its label code and label, and the time the beat belongs to.
 */
public class EcgEvent {
    /**
     * Counted in samples, not milliseconds; the time the beat belongs to is kept in duration.
     */
    public long position;
    public int code;
    public String label;
    public long duration;
    public long heartRhythm;

    public EcgEvent(long position, int code, String label, long duration, long heartRhythm) {
        this.position = position;
        this.code = code;
        this.label = label;
        this.duration = duration;
        this.heartRhythm = heartRhythm;
    }
}
