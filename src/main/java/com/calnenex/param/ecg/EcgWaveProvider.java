/*
 * Turns a snapshot of an EcgChannelBuffer into a per-pixel EcgPackageBuffer for drawing, acting as
 * the pixel source for an EcgPixelPackager. The constructor copies and trims the source under its
 * lock. rebuild then feeds every sample vector, oldest first, to a new packager, and vectors
 * arriving through onPixelData are appended to a fresh package buffer. The buffer passed to the
 * constructor supplies only the channel count.
 */
package com.calnenex.param.ecg;

import com.calnenex.common.EcgConfig;

public class EcgWaveProvider implements EcgPixelPackager.EcgPixelSource {
    EcgPackageBuffer buffer;
    private EcgChannelBuffer dataSource;
    private EcgViewHost viewHost;
    EcgPixelPackager renderer;
    private int ecgNum;
    boolean ready;
    RefreshListener listener;
    int pendingCount = 0;
    private int pixelPackageCount;

    public EcgWaveProvider(EcgPackageBuffer buffer, EcgChannelBuffer dataSource, EcgViewHost viewHost) {
        synchronized (dataSource) {
            System.currentTimeMillis();
            this.viewHost = viewHost;
            this.dataSource = dataSource.copy();
            this.dataSource.refreshCount();
            System.currentTimeMillis();
            this.ecgNum = buffer.getChannelCount();
        }
        rebuild();
    }

    public void reset() {
        rebuild();
    }

    void rebuild() {
        renderer = new EcgPixelPackager(this);
        // The cast truncates: 15000 samples at 2.5 samples per pixel package give 6000 packages.
        pixelPackageCount = (int) (dataSource.getSamplesPerChannel() /
        		viewHost.getOnePixelPackageNum());
        // The package buffer is created before any package is added, since onPixelData writes into
        // it.
        buffer = new EcgPackageBuffer(viewHost.getmCollector().getEcgType(),pixelPackageCount);
        int samplesPerBuffer = dataSource.samplesPerChannel;
        for (int i = 0; i < samplesPerBuffer; i++) {
            renderer.addPackage(dataSource.getChannelData(i));
        }
        buffer.refreshChannels();
    }

    public int getBufferSampleNum() {
        return buffer.getSampleNum();
    }

    public int getPixelPackageCount() {
        return pixelPackageCount;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public boolean hasPending() {
        return pendingCount > 0;
    }

    public void notifyIfPending() {
        if (hasPending()) {
            // listener must have been set through setListener before this runs with work pending.
            listener.onRefresh();
        }
    }

    public EcgChannel[] getChannels() {
        return buffer.getChannels();
    }

    public EcgPackageBuffer getBuffer() {
        return buffer;
    }

    public void release() {
    }

    @Override
    public float getmEcgSamplingFrequency() {
        // Uses the rate of the collector from the view host passed to the constructor.
        return viewHost.getmCollector().getSampleRate();
    }

    @Override
    public void onPixelData(short[] data) {
        buffer.addSamples(data);
    }

    @Override
    public float getOnePixelPackageNum() {
        return viewHost.getOnePixelPackageNum();
    }

    @Override
    public int getEcgNum() {
        return ecgNum;
    }

    public static interface EcgViewHost {
    	EcgConfig getmCollector();

        float getOnePixelPackageNum();
    }
}
