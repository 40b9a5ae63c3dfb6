package com.calnenex.param.ecg;

import com.calnenex.common.EcgConfig;
import com.calnenex.common.ScreenGeometry;

/**
 * Maps record time and amplitude to screen pixels for a record view and holds its zoom state:
 * the paper speed (mm/s, changed by zoomIn/zoomOut) and the amplitude scale (mm/mV, changed by
 * moveLeft/moveRight). The wave drawer's scale (pixels per sample unit) follows the amplitude.
 */
public class EcgDisplayInfo {
    /**
     * The steps double each time. The default index 2 selects 25 mm/s and 10 mm/mV.
     */
    static final float[] PAPER_SPEEDS = {6.25f, 12.5f, 25f, 50f, 100f};
    static final float[] AMPLITUDE_SCALES = {2.5f, 5f, 10f, 20f, 40f};
    static final int DEFAULT_SPEED_INDEX = 2;
    static final int DEFAULT_AMPLITUDE_INDEX = 2;

    private ScreenGeometry screen;
    private EcgConfig ecgInfo;
    private EcgWaveDrawer drawer;
    private int speedIndex = DEFAULT_SPEED_INDEX;
    private int amplitudeIndex = DEFAULT_AMPLITUDE_INDEX;
    private Grid grid = new Grid();

    public EcgDisplayInfo(ScreenGeometry screen, EcgConfig ecgInfo, EcgWaveDrawer drawer) {
        this.screen = screen;
        this.ecgInfo = ecgInfo;
        this.drawer = drawer;
        // This pushes the initial scale; a null drawer is allowed and skipped.
        updateDrawer();
    }

    /**
     * Square of the paper grid; one cell is one millimetre.
     */
    public class Grid {
        public float getCellSize() {
            return screen.getXScale();
        }
    }

    public Grid getGrid() {
        return grid;
    }

    public ScreenGeometry getScreenGeometry() {
        return screen;
    }

    public ScreenGeometry getMetrics() {
        return screen;
    }

    public EcgConfig getEcgInfo() {
        return ecgInfo;
    }

    public float getPaperSpeed() {
        return PAPER_SPEEDS[speedIndex];
    }

    public float getAmplitudeScale() {
        return AMPLITUDE_SCALES[amplitudeIndex];
    }

    public float getXScale() {
        return getPaperSpeed();
    }

    public float getYScale() {
        return getAmplitudeScale();
    }

    public float getPixelsPerSecond() {
        // screen.getXScale() is pixels per millimetre. For example, 25 mm/s at 10 px/mm gives 250
        // px/s.
        return getPaperSpeed() * screen.getXScale();
    }

    /**
     * Samples that fall on one pixel column; below 1 a sample covers several columns.
     */
    public float getSamplesPerPixel() {
        // At 250 samples/s and 250 px/s this is 1. At 100 mm/s it drops to 0.25, and one sample
        // spans four columns.
        return ecgInfo.getSampleRate() / getPixelsPerSecond();
    }

    public float getOnePixelPackageNum() {
        return getSamplesPerPixel();
    }

    public double getMillisPerPixel() {
        return 1000.0 / getPixelsPerSecond();
    }

    /**
     * Pixels for one millivolt.
     */
    public double getOnePixelValue() {
        return getAmplitudeScale() * screen.getYScale();
    }

    public double getRatio() {
        return getOnePixelValue();
    }

    /**
     * Millivolts for one sample unit.
     */
    public double getMillivoltsPerUnit() {
        // getScaleFactor() is read as microvolts per unit.
        return ecgInfo.getScaleFactor() / 1000.0;
    }

    /**
     * Half the height of one lead row in pixels (rows are two millivolts apart).
     */
    public double getLeadHalfHeight() {
        return getOnePixelValue();
    }

    /**
     * Paper speed does not enter the drawer's scale, so zooming needs no updateDrawer call. At
     * either end of the table the index stays where it is.
     */
    public void zoomIn() {
        if (speedIndex < PAPER_SPEEDS.length - 1) {
            speedIndex++;
        }
    }

    public void zoomOut() {
        if (speedIndex > 0) {
            speedIndex--;
        }
    }

    /**
     * The amplitude feeds the drawer's scale, so the drawer is refreshed even when the index is
     * already at its end.
     */
    public void moveLeft() {
        if (amplitudeIndex < AMPLITUDE_SCALES.length - 1) {
            amplitudeIndex++;
        }
        updateDrawer();
    }

    public void moveRight() {
        if (amplitudeIndex > 0) {
            amplitudeIndex--;
        }
        updateDrawer();
    }

    private void updateDrawer() {
        if (drawer != null) {
            // Pixels per sample unit is pixels per mV times mV per unit. For example, 10 mm/mV at
            // 10 px/mm gives 100 px/mV; a scale factor of 5 gives 0.005 mV/unit, so 0.5 px/unit.
            drawer.setAmplitudeScale((float) (getOnePixelValue() * getMillivoltsPerUnit()));
        }
    }
}
