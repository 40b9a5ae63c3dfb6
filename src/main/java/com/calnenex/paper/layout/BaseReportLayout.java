/*
 * Collects a paper report's elements into four lists (background, header, grid and footer), then
 * empties this element list in buildLayout and refills it from those lists in a fixed order.
 * configure stores the paper, patient data, wave config, speed and gain that later placement
 * reads. Subclasses override the three empty hook methods to add a border, frame marks and grid
 * lines. Callers put waveforms or other items into the header, grid or footer lists before
 * buildLayout, because only what those lists hold at that point is copied into the output.
 */
package com.calnenex.paper.layout;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementFactory;
import com.calnenex.paper.ElementList;
import com.calnenex.paper.Paper;
import com.calnenex.paper.PatientInfo;
import com.calnenex.paper.WaveConfig;

import java.util.LinkedList;

public class BaseReportLayout extends ElementList implements ReportLayoutHost {
    Paper paper = Paper.PAPER_TYPE.A4.getType();
    float speed = 25f;
    float gain = 10f;
    PatientInfo patientInfo = null;
    /**
     * Page inset, 5 on every side; addPatientInfo uses its top for the text rows, and subclasses
     * use all four sides for the border.
     */
    Rect margin = new Rect(5, 5, 5, 5);
    int textInset = 3;
    /**
     * topMargin, titleHeight and gap stack into getWaveTop: 15 + 7 + 5 = 27 with these defaults.
     */
    int topMargin = 15;
    int bottomMargin = 5;
    int titleHeight = 7;
    int gap = 5;

    LinkedList<Element> backgroundElements = new LinkedList<Element>();
    LinkedList<Element> headerElements = new LinkedList<Element>();
    LinkedList<Element> gridElements = new LinkedList<Element>();
    LinkedList<Element> footerElements = new LinkedList<Element>();
    WaveConfig config;

    /**
     * Span from getWaveTop to getWaveBottom; the bottom is taken from the oriented width, so with
     * the defaults it is width − 5 − 27.
     */
    public int getWaveHeight() {
        return getWaveBottom() - getWaveTop();
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getTitleBottom() {
        return topMargin + titleHeight;
    }

    public int getWaveTop() {
        return getTitleBottom() + gap;
    }

    public int getWaveBottom() {
        return paper.getOrientedWidth() - bottomMargin;
    }

    /**
     * Only stores the values and lays nothing out, so call it before buildLayout; the hooks and
     * addPatientInfo read paper, speed and gain when buildLayout runs.
     */
    public void configure(Paper paper, PatientInfo info, WaveConfig config, float speed, float gain) {
        this.paper = paper;
        this.patientInfo = info;
        this.speed = speed;
        this.gain = gain;
        this.config = config;
    }

    /**
     * Because addPatientInfo appends its text during buildLayout, an item prepended beforehand
     * ends up ahead of the patient text.
     */
    public void prependHeader(Element header) {
        headerElements.addFirst(header);
    }

    public void appendHeader(Element header) {
        headerElements.addLast(header);
    }

    public void addGridElement(Element grid) {
        gridElements.add(grid);
    }

    public void addFooterElement(Element element) {
        footerElements.add(element);
    }

    /**
     * clear() runs first so the element list holds only this pass. The hooks then fill the lists,
     * and the draw calls copy them in background, footer, header, grid order, so each later group
     * follows the earlier ones in this list.
     */
    public void buildLayout() {
        clear();
        addPatientInfo(headerElements);
        addBorder(backgroundElements);
        addFrameLines(backgroundElements);
        // Grid lines go into gridElements even though the hook's parameter is named background.
        addGridLines(gridElements);

        //draw elements according to order
        drawBackground();
        drawFooter();
        drawHeader();
        drawGrid();
    }

    private void addPatientInfo(LinkedList<Element> headerElements) {
        if (patientInfo == null) {
            return;
        }
        // Text goes in two rows: the ID row at margin.top + textInset and the title row 4 units
        // lower, i.e. y 8 and 12 with textInset 3 (10 and 14 with 5). textInset is also passed as
        // createText's second argument.
        int y = margin.top;
        int height = paper.getOrientedHeight();
        int bottom = margin.bottom;
        int left = margin.left;
        int right = margin.right;
        headerElements.add(ElementFactory.createText(patientInfo.title, textInset, Color.BLACK, 0, y + textInset + 4, Paint.Align.LEFT));
        int width = paper.getOrientedWidth();
        // Floats print with a decimal, so the defaults give "10.0mm/mV   25.0mm/s", right-aligned
        // 5 units in from the oriented width.
        String extraString = gain + "mm/mV" + "   " + speed + "mm/s";
        headerElements.add(ElementFactory.createText(extraString, textInset, Color.BLACK, width - 5, y + textInset + 4, Paint.Align.RIGHT));

        // The ID, name, sex, age and heart-rate labels sit at fixed x positions 0, 50, 80, 110 and
        // 140, with no measuring of text width.
        String idStr = "ID:" + patientInfo.id;
        headerElements.add(ElementFactory.createText(idStr,textInset,Color.BLACK,0,y+textInset + 0, Paint.Align.LEFT));
        String age = "姓名："+ patientInfo.name;
        headerElements.add(ElementFactory.createText(age, textInset, Color.BLACK, 50, y + textInset + 0, Paint.Align.LEFT));
        String sex = "性别："+ patientInfo.sex;
        headerElements.add(ElementFactory.createText(sex, textInset, Color.BLACK, 80, y + textInset + 0, Paint.Align.LEFT));
        String size = "年龄："+patientInfo.age;
        headerElements.add(ElementFactory.createText(size, textInset, Color.BLACK, 110, y + textInset+0, Paint.Align.LEFT));
        String hr = "HR:"+patientInfo.heartRate;
        headerElements.add(ElementFactory.createText(hr, textInset, Color.BLACK, 140, y + textInset+0, Paint.Align.LEFT));
    }

    /**
     * Empty hooks that buildLayout calls in the order border, frame lines, grid lines; subclasses
     * override them to add their own elements.
     */
    protected void addBorder(LinkedList<Element> background) {
    }

    protected void addGridLines(LinkedList<Element> background) {
    }

    protected void addFrameLines(LinkedList<Element> background) {

    }

    @Override
    public WaveConfig getConfig() {
        return config;
    }

    @Override
    public Paper getPaper() {
        return paper;
    }

    @Override
    public float getGain() {
        return gain;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void drawFooter() {
        for (Element one : footerElements) {
            add(one);
        }
    }

    @Override
    public void drawHeader() {
        for (Element one : headerElements) {
            add(one);
        }
    }

    @Override
    public void drawGrid() {
        for (Element one : gridElements) {
            add(one);
        }
    }

    @Override
    public void drawBackground() {
        for (Element one : backgroundElements) {
            add(one);
        }
    }
}
