/*
 * Places ECG waveform elements on the report page and supplies the border, time-axis and corner
 * marks for BaseReportLayout's hooks. Whichever method positions a waveform, it goes through
 * addWaveform into the footer list, so it must be added before buildLayout to appear. initEcgData
 * picks a placement by report type, using the titles from getLeadTitles. layoutWaveforms positions
 * WaveElements the caller has already built, either evenly or by caller-given heights. The
 * constructor raises textInset to 5, which moves the header text rows down.
 */
package com.calnenex.paper.layout;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementFactory;
import com.calnenex.paper.element.WaveElement;
import com.calnenex.paper.layout.EcgReportConstant.ECG_REPORT_TYPE;

import java.util.LinkedList;

public class EcgReportLayout extends BaseReportLayout {

    public EcgReportLayout() {
        super();
        textInset = 5;
    }

    /**
     * 初始化波形元素
     */
    public void layoutWaveforms(final WaveElement[] elements, final float[] heightArrays) {
        if (elements == null) {
            return;
        }
        // With heightArrays, positions accumulate from 0: each row adds 1 plus its height before
        // placement, so heights {20, 30} put the rows at 21 and 52.
        boolean absY = true;
        if (heightArrays == null) {
            absY = false;
        }

        int num = elements.length;
        int height = paper.getOrientedHeight();
        int start_y = 40;
        if (absY) {
            start_y = 0;
        }
        // Even mode starts at 40 and splits the remaining height; e.g. height 200 with four waves
        // gives stepY 40 and rows at 40, 80, 120, 160. An empty elements array makes num 0, and
        // this integer division then throws ArithmeticException in either mode.
        int stepY = (height - 40) / num;

        Log.d(EcgReportLayout.class.getSimpleName(), "initEcgData offsetArray---  num=" + num + ",stepY=" + stepY);

        for (int i = 0; i < num; i++) {
            WaveElement element = elements[i];
            // A null entry is skipped before its height or step is added, so it leaves no gap;
            // heightArrays must still be at least as long as elements.
            if (element == null) {
                continue;
            }
            if (absY) {
                start_y += 1 + heightArrays[i];
            }
            // The x position is getTopMargin() (15 by default), and every placement method here
            // uses the same x.
            element.setPosition(getTopMargin(), start_y);
            element.setType(2);
            if (!absY) {
                start_y += stepY;
            }
            addWaveform(element);
        }
    }

    /**
     * ECG_4 returns early because it has no titles, and ECG_1 reads args[0], so args must be
     * non-null in that case. Each placement method pairs titles and data rows by the same index.
     */
    public void initEcgData(ECG_REPORT_TYPE reportType, short[][] args) {
        if (reportType == null) {
            return;
        }
        String[] tags = getLeadTitles(reportType);
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.length; i++) {
            Log.d(EcgReportLayout.class.getName(), "initEcgData " + "tag[" + i + "]=" + tags[i]);
        }

        switch (reportType) {
            case ECG_1:
                addSingleLead(args[0], tags[0]);
                break;
            case ECG_3:
                addStackedLeads(args, tags);
                break;
            case ECG_8:
                addScaledLeads(args, tags);
                break;
        }
    }

    /**
     * Returns null for ECG_4, so initEcgData then lays out nothing.
     */
    public static String[] getLeadTitles(ECG_REPORT_TYPE reportType) {
        String[] tags = null;
        switch (reportType) {
            case ECG_1:
                tags = EcgReportConstant.LEAD_TITLES[0];
                break;
            case ECG_3:
                tags = EcgReportConstant.LEAD_TITLES[1];
                break;
            case ECG_8:
                tags = EcgReportConstant.LEAD_TITLES[3];
                break;
        }
        return tags;
    }

    /**
     * One wave at y 40.
     */
    private void addSingleLead(short[] data, String tag) {
        if (data == null) {
            return;
        }
        addWaveform(ElementFactory.createWave(tag, data, getTopMargin(), 40));
    }

    /**
     * Same even spacing as layoutWaveforms without heights: one row per data array, from y 40 down
     * the remaining height. tags needs at least as many entries as datas, and an empty datas
     * divides by zero.
     */
    private void addStackedLeads(short[][] datas, String[] tags) {
        if (datas == null) {
            return;
        }
        int num = datas.length;  //通道的个数
        int height = paper.getOrientedHeight();
        int start_y = 40;
        int stepY = (height - start_y) / num;

        Log.d(EcgReportLayout.class.getSimpleName(), "init3---  num=" + num + ",stepY=" + stepY);
        for (int i = 0; i < datas.length; i++) {
            WaveElement wave = ElementFactory.createWave(tags[i], datas[i], getTopMargin(), start_y);
            start_y += stepY;
            addWaveform(wave);
        }
    }

    /**
     * Fixed pitch of 17 from y 20 (20, 37, 54, …), independent of page height.
     */
    private void addSpacedLeads(short[][] data, String[] tag) {
        if (data == null) {
            return;
        }
        int start_y = 20;
        for (int i = 0; i < data.length; i++) {
            WaveElement wave = ElementFactory.createWave(tag[i], data[i], getTopMargin(), start_y);
            start_y += 17;
            addWaveform(wave);
        }
    }

    /**
     * Rows start at 25 with a step set by data.length, but the loop runs over tag.length, so data
     * needs at least as many rows as tag.
     */
    private void addLeadRowsFromTop(short[][] data, String[] tag) {
        if (data == null) {
            return;
        }
        int num = data.length;
        int start_y = 25;
        int stepY = (paper.getOrientedHeight() - start_y) / num;

        for (int i = 0; i < tag.length; i++) {
            WaveElement wave = ElementFactory.createWave(tag[i], data[i], getTopMargin(), start_y);
            start_y += stepY;
            addWaveform(wave);
        }
    }

    /**
     * Each row's y is the running sum of spacing[i] + 1, giving 29, 46, 57, 61, 77, 93, 99, 111,
     * 131, 150, 167 and 183 for twelve titles. titles may have at most twelve entries, and data
     * needs at least as many rows as titles.
     */
    private void addScaledLeads(short[][] data, String[] titles) {
        if (data == null) {
            return;
        }
        float start_y = 0;
        float[] spacing = {28f, 16f, 10f, 3f, 15f, 15f, 5f, 11f, 19f, 18f, 16f, 15f};
        for (int i = 0; i < titles.length; i++) {
            start_y += spacing[i] + 1;
            WaveElement waveElement = ElementFactory.createWave(titles[i], data[i], getTopMargin(), start_y);
            addWaveform(waveElement);
        }
    }

    /**
     * Every placement ends in the footer list, which buildLayout copies after the background and
     * before the header and grid.
     */
    private void addWaveform(WaveElement element) {
        addFooterElement(element);
    }

    @Override
    protected void addBorder(LinkedList<Element> background) {
        super.addBorder(background);
        int height = paper.getOrientedHeight();
        int width = paper.getOrientedWidth();
        RectF r = new RectF();
        r.set(margin.left, margin.top, width - margin.right, height - margin.bottom);
        background.add(ElementFactory.createArea(r));
    }

    @Override
    protected void addGridLines(LinkedList<Element> background) {
        super.addGridLines(background);
        int left = getWaveTop();
        float step = speed;
        float stepv = gain;
        int nodes_h = (int) ((getWaveBottom() - left) / step);
        // top is the bottom margin line; each tick runs from 3 units above it down to it, with its
        // label at the tick's upper end.
        int top = paper.getOrientedHeight() - margin.bottom;
        int text_y = top - 3;
        for (int i = 0; i <= nodes_h; i++) {
            float x = left + i * step;
            background.add(ElementFactory.createText((i + "s"), 2, Color.BLACK, x, text_y, Paint.Align.CENTER));
            background.add(ElementFactory.createMark(1, 0, Color.BLACK, x, text_y, x, top));
        }

        //画下边的横线
        float y = text_y + 1.5f;
        // Axis line drawn 1.5 units below the labels, spanning the same range as the ticks.
        background.add(ElementFactory.createMark(1, 1, Color.BLACK, left, y, getWaveBottom(), y));
        //绘制在右下角
        String string = "(" + paper.getOrientedWidth() + "mm * " + paper.getOrientedHeight() + " mm)  @ " + "(" + paper.getDpi() + " dpi)";
        // Paper size and dpi note, right-aligned 10 units before the axis end and 2 units below
        // the margin line.
        background.add(ElementFactory.createText(string, 2, Color.BLACK, getWaveBottom() - 10, top + 2, Paint.Align.RIGHT));
    }

    @Override
    protected void addFrameLines(LinkedList<Element> background) {
        super.addFrameLines(background);

        // Width is pulled in by 0.5 so the right-hand marks lie just inside the page edge. The
        // four 2-unit marks are vertical ones at the bottom-left and bottom-right corners, and
        // horizontal ones ending at the right edge at y 0 and at the page height.
        float width = paper.getOrientedWidth() - 0.5f;
        float height = paper.getOrientedHeight();
        float startHeight = height - 2;
        float endHeight = height;
        float startWidth = 0;
        float endWidth = width;
        float linLength = 2;

        Element line1 = ElementFactory.createMark(1, 0, Color.BLACK, startWidth, startHeight, startWidth, endHeight);
        Element line2 = ElementFactory.createMark(1, 0, Color.BLACK, endWidth, startHeight, endWidth, endHeight);
        Element liner3 = ElementFactory.createMark(1, 0, Color.BLACK, endWidth - linLength, startWidth, endWidth, startWidth);
        Element liner4 = ElementFactory.createMark(1, 0, Color.BLACK, endWidth - linLength, endHeight, endWidth, endHeight);
        background.add(line1);
        background.add(line2);
        background.add(liner3);
        background.add(liner4);
    }
}
