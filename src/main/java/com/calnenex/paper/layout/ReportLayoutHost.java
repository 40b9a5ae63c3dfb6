package com.calnenex.paper.layout;

import com.calnenex.paper.Paper;
import com.calnenex.paper.WaveConfig;

/**
 * describes methods to be implemented for report layouts.
 */
public interface ReportLayoutHost {
    WaveConfig getConfig();

    Paper getPaper();

    float getGain();

    float getSpeed();

    void drawFooter();

    void drawHeader();

    void drawGrid();

    void drawBackground();
}
