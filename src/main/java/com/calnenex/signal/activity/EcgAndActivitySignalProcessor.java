/*
 * Sits between raw three-channel sample input and a SignalProcessor. processSamples optionally
 * smooths each triple, runs it through the shared FilterConfig filter, returns the chosen values
 * mapped into 0..1023 by wrapSample, and pushes the unmapped values into the processor. The
 * processor reports back through the ProcessorListener methods, which forward doubles, status
 * flags and ECG frames to the registered SignalListener; buildFrame turns each frame into an
 * EcgResult. Sample rate, accelerometer rate and thresholds are pushed into the processor and
 * reapplied when restart replaces it.
 */
package com.calnenex.signal.activity;

import android.util.Log;

import com.calnenex.common.EcgConfig;
import com.calnenex.filter.FilterConfig;
import com.calnenex.filter.SampleFilter;
import com.calnenex.param.ecg.EcgResult;
import com.calnenex.process.EcgProcessor;
import com.calnenex.process.ProcessorListener;
import com.calnenex.process.SignalProcessor;
import com.calnenex.test.EcgAnalyzer;
import com.calnenex.test.RAmplitudeDetector;

public class EcgAndActivitySignalProcessor implements ProcessorListener
{
    /**
     * Used only when smoothingEnabled; cleared by stopAcquisition.
     */
    private SampleFilter filter = new SampleFilter();
    private boolean accEnabled = false;
    private boolean ecgEnabled = false;
    private boolean smoothingEnabled = false;
    private int sampleRateParam = 175;
    private int heightParam = 60;
    private int intervalParam = 60;
    private int sampleRate = 200;
    private int accSample = 50;
    private RAmplitudeDetector testHelper = new RAmplitudeDetector();
    private SignalProcessor processor = new SignalProcessor();
    /**
     * Count of samples passed to setParam, reset to 0 by stopAcquisition; used as the frame time
     * in onSignalFrame and buildFrame.
     */
    private long timestamp = 0;
    private SignalListener listener;

    public EcgAndActivitySignalProcessor()
    {
       this.processor.setListener(this);
        this.testHelper.reset();
        try
        {
            // Starts at 200 Hz with the accelerometer off (0); restart reapplies whatever is
            // current.
            setSampleRate(200);
            setAccSample(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setListener(SignalListener listener)
    {
        this.listener = listener;
    }

    public int getVersionCode()
    {
        return this.processor.getVersion();
    }

    public void setParam(short data)
    {
        this.processor.addSample(data);
        this.timestamp += 1L;
    }

    public short[] processSamples(short channel1, short channel2, short channel3)
    {
        // The triple pulled from the smoothing filter replaces the inputs for all later steps.
        if (this.smoothingEnabled)
        {
            this.filter.push(channel1, channel2, channel3);
            short[] filtered = this.filter.pull();
            channel1 = filtered[0];
            channel2 = filtered[1];
            channel3 = filtered[2];
        }
        FilterConfig filterConfig = FilterConfig.getInstance();
        short[] filteredSW = filterConfig.filterSamples(channel1, channel2, channel3);
        short[] result = new short[3];
        // ecgEnabled selects the unfiltered (possibly smoothed) values over the FilterConfig
        // output; the caller gets wrapped values while the processor receives the unwrapped ones.
        if (this.ecgEnabled)
        {
            result[0] = wrapSample(channel1);
            result[1] = wrapSample(channel2);
            result[2] = wrapSample(channel3);
            emitSamples(channel1, channel2, channel3);
        }
        else
        {
            result[0] = wrapSample(filteredSW[0]);
            result[1] = wrapSample(filteredSW[1]);
            result[2] = wrapSample(filteredSW[2]);
            emitSamples(filteredSW[0], filteredSW[1], filteredSW[2]);
        }
        return result;
    }

    private void emitSamples(short data1, short data2, short data3)
    {
        this.processor.pushSamples(data1, data2, data3);
    }

    public void setDeviceMode(int mode)
    {
        this.processor.setDeviceMode(mode);
    }

    public void setSampleRate(int rate)
            throws Exception
    {
        // Rates other than 200 and 500 are ignored without an exception, leaving the previous rate
        // in place.
        if ((rate == 200) || (rate == 500))
        {
            this.sampleRate = rate;
            this.processor.setSampleRate(this.sampleRate);
        }
    }

    /**
     * Only stored here; they reach the processor when setAccSample is called with 25 or 50, so
     * call this first.
     */
    public void setThresholds(int sampleRateParam, int heightParam, int intervalParam)
    {
        this.sampleRateParam = sampleRateParam;
        this.heightParam = heightParam;
        this.intervalParam = intervalParam;
    }

    public void setAccSample(int sampleRate)
            throws Exception
    {
        // 5, 0 and 1 turn the accelerometer off and store 0; 25 and 50 turn it on and push
        // thresholds and rate; any other value throws.
        switch (sampleRate)
        {
            case 5:
                this.accEnabled = false;
                this.accSample = 0;
                break;
            case 25:
            case 50:
                this.accSample = sampleRate;
                this.accEnabled = true;
                this.processor.setThresholds(this.sampleRateParam, this.heightParam, this.intervalParam);
                this.processor.setAccSample(sampleRate);
                break;
            case 0:
            case 1:
                this.accEnabled = false;
                this.accSample = 0;
                break;
            default:
                throw new Exception("accSampleSetError  unknow param accSample=" + this.accSample);
        }
        Log.d("EcgAndActivitySignalProcessor", "---setAccSample---" + " sample:" + sampleRate);
    }

    public void startAcquisition()
    {
        this.processor.reset();
    }

    public void stopAcquisition()
    {
      this.processor.reset();
        this.timestamp = 0L;
       this.filter.reset();
    }

    /**
     * Swaps in a new processor, registers this object as its listener and reapplies the stored
     * rates; a disabled accelerometer is stored as 0, which maps to the off case.
     */
    public void restart()
    {
       this.processor.reset();
       this.processor = new SignalProcessor();
        this.processor.setListener(this);
       this.testHelper.reset();
        try
        {
            setSampleRate(this.sampleRate);
            setAccSample(this.accSample);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void release()
    {
    }

    public static String getSoVersion()
    {
        // Creates a throwaway EcgProcessor at 200 Hz only to read its version and releases it
        // before returning, e.g. version 12 gives "so:12".
        StringBuffer sb = new StringBuffer();
        sb.append("so:");
        EcgProcessor ecgProcessor = new EcgProcessor(200);
        int ecgVersion = ecgProcessor.getVersion();
        ecgProcessor.release();
        sb.append(ecgVersion + "");
        return sb.toString();
    }

    public int getDeviceVersion()
    {
        return this.processor.getVersion();
    }

    public int extractValue(int field, int[] packet)
    {
        return this.processor.extractValue(field, packet);
    }

    public short wrapSample(short value)
    {
        // Adds 512 and then masks to 10 bits (+ binds tighter than &): 0 becomes 512, -512 becomes
        // 0, and 600 wraps to 1112 & 1023 = 88.
        return (short)(value + 512 & 0x3FF);
    }

    @Override
    public void onDoubleArray(long timestamp, double[] values)
    {
        dispatchDoubles(values);
    }

    private void dispatchDoubles(double[] values)
    {
        if (this.listener != null) {
            this.listener.onDoubleData(values);
        }
    }

    @Override
    public void onFlag(long timestamp, int flag)
    {
        if (this.listener != null) {
            this.listener.onStatus(flag);
        }
    }

    public EcgResult buildFrame(int[] decoded, long stamp, int extra)
    {
        int timestamp = decoded[0];
        int period = decoded[1];
        int rrInterval = decoded[2];
        int heartRate = decoded[3];
        int flags = decoded[4];
        int aux = decoded[5];
        int spo2 = decoded[6];
        // Frames with a zero or negative period produce null, which onSignalFrame still passes to
        // the listener.
        if (period>0)
        {
            // Rewrites the caller's array in place to milliseconds, e.g. 160 samples at 200 Hz
            // gives 800; the local period stays in samples for the fields below.
            decoded[1] = ((int)(period * (1000.0F / this.sampleRate)));
            EcgResult output = new EcgResult(
                    stamp - rrInterval, 
                    this.timestamp, 
                    (short)timestamp, 
                    (short)period, 
                    (short)aux, 
                    (short)spo2);

            float factor = EcgConfig.getDefault().getScaleFactor();
            // The detector gets the heart-rate value times the configured factor divided by 1000,
            // plus the period in samples; its state carries across frames and is cleared only in
            // the constructor and restart.
            this.testHelper.update((float)heartRate * factor / 1000.0F, (short)period);
            boolean isTest = this.testHelper.isReady();
            output.paused = this.testHelper.isLow();
            output.ready = isTest;

            // Only slots 1, 2, 3, 6 and 24 are filled; the rest stay 0.
            short[] samples = new short[25];
            samples[6] = (short)heartRate;
            samples[2] = (short)period;
            samples[1] = (short)timestamp;
            samples[3] = (short)aux;
            samples[24] = (short)spo2;

            output.attachSamples(samples, factor, this.sampleRate);
            output.recordFields.offset = rrInterval;
            output.recordFields.extra = (short)extra;
            EcgAnalyzer.applyParams(output, factor, this.sampleRate);
            return output;
        }
        return null;
    }

    @Override
    public void onSignalFrame(long timestamp, int[] frameParams, int[] extraData)
    {
        // When extraData[0] is 1, the value in extraData[1] is used instead, so the array then
        // needs at least two entries.
        int extra = extraData[0];
        if (extra == 1) {
            extra = extraData[1];
        }
        EcgResult result = buildFrame(frameParams, this.timestamp, extra);
        if (this.listener != null) {
            this.listener.onEcgFrame(result, frameParams, extraData);
        }
    }

    public static abstract interface SignalListener
    {
        public abstract void onDoubleData(double[] paramArrayOfDouble);

        public abstract void onEcgFrame(EcgResult paramEcgResult, int[] paramArrayOfInt1, int[] paramArrayOfInt2);

        public abstract void onEvent(int paramInt);

        public abstract void onStatus(int paramInt);
    }

}
