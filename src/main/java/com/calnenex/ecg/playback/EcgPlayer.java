/*
 * Plays a loaded recording in real time. open or openSamples fills an EcgDataHolder, and play
 * starts a LoopThread whose task runs on each tick. The task asks a SampleRateCounter how many ECG
 * and accelerometer samples are due at the holder's rates, pulls that many from the holder's
 * cyclic queues and hands them to the listener. Counters keep running totals for describeCounters.
 * The query methods delegate to the holder, so open or openSamples must be called first.
 */
package com.calnenex.ecg.playback;

import com.calnenex.common.Counter;
import com.calnenex.file.MedHeader;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;

public class EcgPlayer {

    private EcgDataHolder holder;
    private EcgDataListener listener;
    private LoopThread thread;
    private SampleRateCounter ecgPacer = new SampleRateCounter();
    private SampleRateCounter accPacer = new SampleRateCounter();
    Counter accCounter = new Counter("accCounter");
    Counter ecgCounter = new Counter("ecgCounter");

    public void open(String filename, byte[] bytes) throws UnknowFileException, UnsupportedVersionException, IOException {
        EcgDataHolder holder =new EcgDataHolder();
        holder.loadFile(filename,bytes);
        this.holder =holder;
    }

    public void openSamples(int sample, short[] samples){
        EcgDataHolder holder =new EcgDataHolder();
        holder.loadSamples(sample,samples);
        this.holder =holder;
    }

    public boolean isRunning(){
        if(thread!=null){
            return thread.isRunning();
        }
        return false;
    }

    /**
     * Refuses to start when nothing is loaded or the ECG queue is empty. A running loop is stopped
     * first, and fresh pacers keep elapsed time from carrying over from an earlier run.
     */
    synchronized public boolean play(EcgDataListener listener){
        if(holder!=null && holder.getEcgQueueSize()>0) {
            this.listener =listener;

            if(thread!=null){
                thread.stopLoop();
                thread =null;
            }

            ecgPacer = new SampleRateCounter();
            accPacer = new SampleRateCounter();
            thread =new LoopThread();
            thread.startLoop(new Runnable() {
                @Override
                public void run() {
                    EcgDataHolder holder= EcgPlayer.this.holder;
                    if(holder!=null) {
                        int ecgRate = holder.getEcgRate();
                        // For example, at 200 Hz with a 20 ms tick, 4 samples are due; remainders
                        // carry over to later ticks.
                        int samples = ecgPacer.countSamples(ecgRate);
                        for (int i = 0; i < samples; i++) {
                            short[] sample = holder.nextEcgSample();
                            // The listener is read again for every sample, so a stop that clears
                            // it takes effect within the current tick.
                            EcgDataListener robservers = EcgPlayer.this.listener;
                            if (robservers != null && sample != null){
                                robservers.onEcgSamples(sample);
                            }
                        }
                        // Counts the samples due, including any for which the holder returned
                        // null.
                        ecgCounter.addCount(samples);

                        int accRate = holder.getAccRate();
                        samples = accPacer.countSamples(accRate);
                        for (int i = 0; i < samples; i++) {
                            short[] sample = holder.nextAccSample();
                            EcgDataListener robservers = EcgPlayer.this.listener;
                            if (robservers != null && sample != null){
                                // Each accelerometer entry holds x, y and z in that order.
                                robservers.onAccSample(sample[0], sample[1], sample[2]);
                            }
                        }
                        accCounter.addCount(samples);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Ends the loop and drops the listener. The holder stays, so play can be called again.
     */
    public synchronized void stop(){
        if(thread!=null) {
            thread.stopLoop();
            thread =null;
        }
        listener =null;
    }

    public String getHeaderTag(){
        return holder.getHeaderTag();
    }

    public int getEcgRate(){
        return holder.getEcgRate();
    }

    public int getAccRate(){
        return holder.getAccRate();
    }

    public boolean hasAccData(){
        return holder.hasAccData();
    }

    public int getDefaultRate(){
        return holder.getDefaultRate();
    }

    public byte getEcgType(){
        return holder.getEcgType();
    }

    public MedHeader getEcgFile(){
        return holder.getEcgFile();
    }

    public String describeCounters() {
        return ecgCounter.toString()+","+ accCounter.toString();
    }
}
