/*
 * Builds the list of drawable elements for a one-page printed ECG report from a loaded recording.
 * loadFile stores the wave gain, speed and length, loads the data through FileLoader, adds the
 * average heart rate to its label and calls layout. For the 60-second mode, layout stacks a
 * header, a bordered ECG strip and a footer down an A4 page and appends each piece to drawables.
 * Positions and sizes are in millimetres from the page's top-left corner. The label strings are
 * read from app resources when the object is created, and callers can replace them or set
 * conclusion and signatureBitmap before loading.
 */
package com.calnenex.snapecg.user.util.report;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.calnenex.common.EcgConfig;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.paper.Element;
import com.calnenex.paper.ElementFactory;
import com.calnenex.paper.Paper;
import com.calnenex.paper.TimeFormat;
import com.calnenex.paper.element.TextElement;
import com.calnenex.paper.element.WaveElement;
import com.calnenex.param.ecg.EcgConstant;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class ReportLayout {

    float margin = 1; // mm
    /**
     * Left x of every wave row: 14 mm from the page edge.
     */
    float ecgLeft = margin + 13;
    public int paperWidth = 0;
    public int paperHeight = 0;

    public String title = EcgApplication.getStringById(R.string.other_people_print_report_title);
    public String department = EcgApplication.getStringById(R.string.other_people_print_report_department);
    public String bedNumber = EcgApplication.getStringById(R.string.other_people_print_report_bed_number);
    public String measureTime = EcgApplication.getStringById(R.string.other_people_print_report_measure_time);
    public String historyTime = EcgApplication.getStringById(R.string.history_item_time);
    public String patientName = EcgApplication.getStringById(R.string.other_people_print_report_name);
    public String sex = EcgApplication.getStringById(R.string.other_people_print_report_sex);
    public String age = EcgApplication.getStringById(R.string.other_people_print_report_age);
    public String hospitalizationNumber = EcgApplication.getStringById(R.string.other_people_print_report_hospitalization_number);
    public String outpatientNumber = EcgApplication.getStringById(R.string.other_people_print_report_outpatient_number);
    public String avgHeartRate = EcgApplication.getStringById(R.string.other_people_print_report_avg_hr);
    public String normalHeartRate = EcgApplication.getStringById(R.string.other_people_print_report_normal_hr);
    public String normalRhythm = EcgApplication.getStringById(R.string.other_people_print_report_normal_rhythm);
    public String riskWarning = EcgApplication.getStringById(R.string.other_people_print_report_risk_warning);
    public String recordId = EcgApplication.getStringById(R.string.other_people_print_report_record_id);
    public String treatmentRecommendations = EcgApplication.getStringById(R.string.other_people_print_report_treatment_recommendations);
    public String doctorSignature = EcgApplication.getStringById(R.string.other_people_print_report_doctor_signature);
    public String signatureTime = EcgApplication.getStringById(R.string.other_people_print_report_signature_time);
    public String notesAndInstructions = EcgApplication.getStringById(R.string.other_people_print_report_notes_and_instructions);
    public String conclusion; // 摘要文字
    public Bitmap signatureBitmap; // 签名图片

    /**
     * Defaults used until loadFile overwrites them; gain and speed are printed on the strip as
     * mm/mV and mm/s.
     */
    int gainMmPerMv = 10;
    int speedMmPerS = 25;
    float paperLength = 150;

    public FileLoader fileLoader = new FileLoader();
    public LinkedList<Element> drawables = new LinkedList<Element>();

    /**
     * Loading changes this object: the loaded holder replaces the previous one, and the heart-rate
     * text is appended to the current avgHeartRate label, with 0 producing "-- bpm" and 72
     * producing "72 bpm". layout then appends to drawables without clearing it. An exception from
     * FileLoader is thrown before the label or drawables are touched.
     */
    public void loadFile(String file, short start, int mode, int ecgGain, int ecgSpeed ,float ecgTime) throws UnknowFileException, UnsupportedVersionException, IOException {

        this.gainMmPerMv = ecgGain;
        this.speedMmPerS = ecgSpeed;
        this.paperLength = ecgTime;

        fileLoader.loadFile(file, start, mode);

        if (fileLoader.data.averageHeartRate == 0) {
            avgHeartRate += "-- bpm";
        } else {
            avgHeartRate += (fileLoader.data.averageHeartRate + " bpm");
        }

        layout();
    }

    /**
     * Tests the extension without regard to case, so "report.Pdf" gives true; null or empty gives
     * false.
     */
    public boolean isPdf(String file) {
        if (TextUtils.isEmpty(file))
            return false;

        if (file.toUpperCase().endsWith(".PDF")) {
            return true;
        } else {
            return false;
        }
    }

    public LinkedList<Element> getDrawables() {
        return drawables;
    }

    /**
     * Dispatches on the mode stored by the last load; a mode other than the two constants adds
     * nothing.
     */
    public void layout() {
        switch (fileLoader.mode) {
            case FileLoader.MODE_30:
                layoutPaper30();
                break;
            case FileLoader.MODE_60:
                layoutPaper60();
                break;
        }
    }

    private void layoutPaper30() {

    }

    /**
     * Stacks three bands downward from the 1 mm margin: the header is 20 mm (y 1 to 21), the ECG
     * strip 171 mm (21 to 192) and the footer 21 mm (192 to 213). Each band spans from the margin
     * to 1 mm short of the page width.
     */
    private void layoutPaper60() {
        Log.i("SnapEcgRunReportLayout", "layout60");

        Paper paper = Paper.PAPER_TYPE.A4.getType();
        paper.setOrientation(1);

        float ecgHeight = 171;
        float headerTop = margin;
        float headerHeight = 20;
        float endHeight = 21;
        paper.setPpi((int) paperLength);

        // The oriented sizes are read after setOrientation so that paperWidth and paperHeight
        // describe the page as laid out.
        paperWidth = paper.getOrientedWidth();
        paperHeight = paper.getOrientedHeight();
        EcgLog.e("paperWidthMM=" + paperWidth + ",paperHeightMM=" + paperHeight);
        addHeader(margin, headerTop, paperWidth - margin, headerTop + headerHeight);
        addEcgStrip(margin, headerTop + headerHeight, paperWidth - margin, headerTop + headerHeight + ecgHeight);
        addFooter(margin, headerTop + headerHeight + ecgHeight, paperWidth - margin, headerTop + headerHeight + ecgHeight + endHeight);
    }

    /**
     * Lays out the title, a rule, two rows of labelled fields and a closing rule. With top 1, the
     * title baseline is at 7, the first rule at 7 + 3 = 10, the rows at 15 and 20, and the last
     * rule at 22.
     */
    private void addHeader(float left, float top, float right, float bottom) {
        Log.i("SnapEcgRunReportLayout", "header");

        String id = fileLoader.data.startTime + "";

        // The width is truncated to whole millimetres and halved in integer arithmetic, so a width
        // of 208.5 gives a centre at left + 104.
        float centreX = left + ((int) (right - left)) / 2;

        float text_y = top + 6;
        addDrawable(ElementFactory.createText(title, 6, Color.BLACK, centreX, text_y, Paint.Align.CENTER));

        // The step adds top + 2 rather than a fixed gap, so the rule's distance below the title
        // follows the header's top position.
        text_y = text_y + (top + 2);
        addDrawable(ElementFactory.createMark(2, 0, Color.BLACK, left, text_y, right, text_y));

        text_y = text_y + 5;
        addDrawable(ElementFactory.createText(patientName, 3, Color.BLACK, left, text_y, Paint.Align.LEFT));

        // Left-aligned fields sit at left, left + 55 and left + 80; the right-aligned ones step
        // leftward in 25 mm columns from right - 25.
        float textx = left + 55;
        TextElement element0 = ElementFactory.createText(sex, 3, Color.BLACK, textx, text_y, Paint.Align.LEFT);
        addDrawable(element0);

        textx = textx + 25;
        TextElement element1 = ElementFactory.createText(age, 3, Color.BLACK, textx, text_y, Paint.Align.LEFT);
        addDrawable(element1);

        textx = right - 25;
        addDrawable(ElementFactory.createText(bedNumber, 3, Color.BLACK, textx, text_y, Paint.Align.RIGHT));

        textx = textx - 25;
        addDrawable(ElementFactory.createText(outpatientNumber, 3, Color.BLACK, textx, text_y, Paint.Align.RIGHT));

        textx = textx - 25;
        addDrawable(ElementFactory.createText(hospitalizationNumber, 3, Color.BLACK, textx, text_y, Paint.Align.RIGHT));

        textx = textx - 25;
        addDrawable(ElementFactory.createText(department, 3, Color.BLACK, textx, text_y, Paint.Align.RIGHT));

        text_y = text_y + 5;
        addDrawable(ElementFactory.createText(measureTime, 3, Color.BLACK, left, text_y, Paint.Align.LEFT));
        // The second row takes its x positions from element0 and element1, so its fields line up
        // with the sex and age fields above.
        TextElement element2 = ElementFactory.createText(historyTime, 3, Color.BLACK, element0.getPosition().x, text_y, Paint.Align.LEFT);
        addDrawable(element2);

        addDrawable(ElementFactory.createText(avgHeartRate, 3, Color.BLACK, element1.getPosition().x, text_y, Paint.Align.LEFT));
        addDrawable(ElementFactory.createText(recordId, 3, Color.BLACK, right - 25, text_y, Paint.Align.RIGHT));

        text_y = text_y + 2;
        addDrawable(ElementFactory.createMark(2, 0, Color.BLACK, left, text_y, right, text_y));
    }

    /**
     * Places the footer relative to its band. With top 192 and bottom 213, the conclusion (if any)
     * is centred at 191 and the recommendations label sits at 196. The signature time (at 196) and
     * the doctor signature (at 203.5) are both right-aligned at right - 50, and the notes line is
     * centred at 208.5. When set, the signature image is a 20 x 20 box at right - 20, starting 3
     * mm above top.
     */
    private void addFooter(float left, float top, float right, float bottom) {
        Log.i("SnapEcgRunReportLayout", "end");

        String id = fileLoader.data.startTime + "";

        float centreX = left + ((int) (right - left)) / 2;

        if (!TextUtils.isEmpty(conclusion)) {
            float text_y = top - 1;
            addDrawable(ElementFactory.createText(conclusion, 3, Color.BLACK, centreX, text_y, Paint.Align.CENTER));
        }


        float text_y = top + 4;
        addDrawable(ElementFactory.createText(treatmentRecommendations, 3.5f, Color.BLACK, left, text_y, Paint.Align.LEFT));

        if (signatureBitmap != null) {
            addDrawable(ElementFactory.createImage(signatureBitmap, right - 20, top - 3, 20, 20));
        }

        float textx = right - 50;
        addDrawable(ElementFactory.createText(signatureTime, 3.5f, Color.BLACK, textx, text_y, Paint.Align.RIGHT));

        text_y += 7.5f;
        addDrawable(ElementFactory.createText(doctorSignature, 3.5f, Color.BLACK, textx, text_y, Paint.Align.RIGHT));

        text_y = bottom - 3.5f - 1;
        addDrawable(ElementFactory.createText(notesAndInstructions, 2.5f, Color.BLACK, centreX, text_y, Paint.Align.CENTER));
    }

    /**
     * Draws the border first, then the waves, with a title that carries the whole-second duration
     * from the holder; the date string formatted from endTime is passed on as mode.
     */
    private void addEcgStrip(float left, float top, float right, float bottom) {
        Log.i("SnapEcgRunReportLayout", "reportStep1");
        addBorder(left, top, right, bottom);

        int gain = gainMmPerMv;
        int speed = speedMmPerS;

        FileDataHolder data = fileLoader.data;
        int duration = data.durationSeconds;
        String mode_info = TimeFormat.formatWithPattern(data.endTime, "yyyy-MM-dd HH:mm:ss");
        String title = "运动前心电图（" + duration + " s)";
        addWave(title, mode_info, data, left, top, right, bottom, gain, speed);

    }

    // build the border of the output paper
    private void addBorder(float left, float top, float right, float bottom) {
        // The border is inset 5 mm at top and bottom but not at the sides, so a strip from 21 to
        // 192 gets a border from 26 to 187.
        Rect realMargin = new Rect();
        realMargin.left = 0;
        realMargin.right = 0;
        realMargin.bottom = 5;
        realMargin.top = 5;

        RectF border = new RectF();
        border.set(realMargin.left + left, realMargin.top + top,
                right - realMargin.right, bottom - realMargin.bottom);
        addDrawable(ElementFactory.createArea(border));
    }

    /**
     * Transposes the samples into one row per lead, cuts each row into 10-second segments,
     * interleaves them and spaces the resulting rows evenly down the strip. It then adds the gain
     * and speed text and the parameter element near the bottom. Returns without adding anything
     * when data is null or interleaving gives null.
     */
    private void addWave(String title, String mode, FileDataHolder data, float left, float top, float right, float bottom, int gain, int speed) {

        if (data == null)
            return;

        int wave_count = 1;
        EcgConfig deviceConfig = data.deviceInfo;
        EcgConstant.ECG_TYPE ecgType = deviceConfig.getEcgType();
        int sample = 200;
        wave_count = EcgConstant.ECG_TYPE.getChannelNum(ecgType);

        int duration = data.samples.size();
        short[][] ecgData = new short[wave_count][duration];
        for (int i = 0; i < duration; i++) {
            short[] group = data.samples.get(i);

            // As in getChannels, 8-channel points are expanded with baseline 2048 before
            // transposing, and a null group leaves a zero column.
            if (ecgType == EcgConstant.ECG_TYPE.ECG_8) {
                group = EcgConstant.computeTwelveLeadsWithBaseline(group, (short) 2048);
            }

            if (group == null)
                continue;

            for (int wave = 0; wave < group.length; wave++) {
                ecgData[wave][i] = group[wave];
            }
        }

        String[] ecgNames = EcgConstant.ECG_TYPE.getEcgTypeLeadTitle(ecgType);
        sample = deviceConfig.getSampleRate();

        // sample * 10 points make ten seconds per segment, e.g. 2000 points at 200 Hz, so a
        // 30-second recording gives three segments per lead.
        ArrayList<WaveElement> cache = interleaveLeads(ecgNames, ecgData, sample * 10);
        if (cache == null) {
            Log.e(ReportLayout.class.getSimpleName(), "fillEcg --- null");
            return;
        }

        int count = cache.size();

        float paper_width = right - left;
        // For example, 2 elements leave 60 at the top, 6 elements leave 20, and 8 or more leave
        // none.
        float cellMarginTop = Math.max(0, (6 - count) * 10 + 20); // 导联越多，顶部留白越小
        // Rows share the remaining height equally: 3 leads with three segments each make 9 rows,
        // the top margin is then 0, and each row gets 171 / 9 = 19 mm.
        float interval = (bottom - top - cellMarginTop) / count;
        float ecg_y = top + cellMarginTop;
        for (int i = 0; i < cache.size(); ++i) {
            WaveElement waveElement = cache.get(i);
            if (waveElement == null)
                continue;

            // Every row starts at the same x and only y advances, so the rows read top to bottom
            // in the interleaved order.
            waveElement.setPosition(getEcgLeft(), ecg_y);
            waveElement.setType(2);

            ecg_y += interval;
            addDrawable(waveElement);
        }

        String info = "";

        info += (gain + "mm/mV" + " " + speed + "mm/s");
        // The gain and speed text is right-aligned 1 mm inside the strip and 8 mm below its top;
        // with the defaults it reads "10mm/mV 25mm/s".
        TextElement textElement = ElementFactory.createText(info, 3, Color.BLACK, right - 1, top + 3f + 5, Paint.Align.RIGHT);
        addDrawable(textElement);

        // The parameter element is placed 12 mm right of the wave start and 5 mm above the strip
        // bottom.
        addDrawable(ElementFactory.createParameter(Color.BLACK, 2, 1, getEcgLeft() + 12, bottom - 5, 1.5f, paper_width - getEcgLeft()));
    }

    private void addDrawable(Element element) {
        drawables.add(element);
    }

    float getEcgLeft() {
        return ecgLeft;
    }

    /**
     * interleave the measure
     *
     * @param titles	title array which must be matches the array
     * @param ecgData 	multi-dimensional ecg data
     * @param interval 	duration data in package
     * @return the array of WaveElement
     */
    public static ArrayList<WaveElement> interleaveLeads(String[] titles, short[][] ecgData, int interval) {


        // generate the array of each others
        ArrayList<ArrayList<WaveElement>> cache = new ArrayList<ArrayList<WaveElement>>();
        // titles needs an entry for every row of ecgData. Since every row has the same length,
        // each lead yields the same number of segments.
        for (int i = 0; i < ecgData.length; i++) {
            // single lead data
            short[] singleData = ecgData[i];
            String title = titles[i];
            ArrayList<WaveElement> list = splitIntoSegments(title, singleData, interval);

            cache.add(list);
        }

        // interleave each others
        ArrayList<WaveElement> interleave = new ArrayList<WaveElement>();
        int size = cache.size();
        // The first lead's segment count bounds the outer loop. Output is ordered by segment and
        // then by lead, so leads I, II and III with two segments each come out as I0, II0, III0,
        // I1, II1, III1.
        int length = cache.get(0).size();
        for (int i = 0; i < length; i++) {
            for (int a = 0; a < size; a++) {
                ArrayList<WaveElement> list = cache.get(a);
                WaveElement element = list.get(i);
                interleave.add(element);
            }
        }

        return interleave;
    }

    /**
     * split the data into small parts
     *
     * @param length the small part length
     */
    public static ArrayList<WaveElement> splitIntoSegments(String title, short[] source, int length) {
        // Returns null for a null source or a non-positive length.
        if (source == null)
            return null;

        if (length <= 0)
            return null;

        // count is total / length rounded up: 6500 points in 2000-point parts give 4 parts of
        // 2000, 2000, 2000 and 500. An empty source gives an empty list.
        int total = source.length;
        int count = 0;
        if (total % length > 0) {
            count = total / length + 1;
        } else {
            count = total / length;
        }

        if (count == 0 && total > 0)
            count = 1;

        ArrayList<WaveElement> list = new ArrayList<WaveElement>();

        int fromIndex = 0;
        for (int i = 0; i < count; i++) {
            int remains = total - fromIndex;
            int packageLength = length;
            if (remains > packageLength) {
                packageLength = packageLength;
            } else {
                packageLength = remains;
            }

            // Each part is copied into its own array, so the elements do not share storage with
            // source.
            short[] subData = new short[packageLength];
            // copy the data from origin
            System.arraycopy(source, fromIndex, subData, 0, packageLength);

            WaveElement waveElement = new WaveElement();
            waveElement.setType(2);
            waveElement.setSamples(subData);
            waveElement.setLabel(title);
            list.add(waveElement);

            fromIndex += packageLength;
        }

        return list;
    }

    /**
     * Frees the signature bitmap's pixels and drops the reference, so a later layout adds no
     * signature image; a recycled bitmap cannot be drawn again.
     */
    public void releaseSignature() {
        if (signatureBitmap != null) {
            signatureBitmap.recycle();
            signatureBitmap = null;
        }
    }
}
