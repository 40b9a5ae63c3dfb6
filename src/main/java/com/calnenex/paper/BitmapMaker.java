/*
 * Renders a built report layout either to a white RGB_565 bitmap or to a one-page PDF file. For
 * bitmaps, applyLayout stores the layout and its paper and derives per-sample scale factors from
 * the wave config. renderToBitmap then wraps a bitmap of the paper's pixel size in a Canvas and
 * feeds every element of the layout to commandListener, which dispatches by type code to a draw
 * method. Most draw methods convert layout coordinates through the Paper, and they share four
 * Paint objects that are reset before each use. The PDF path skips the visitor and hands the whole
 * layout to EcgPaperRenderer.
 */
package com.calnenex.paper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.util.Log;

import com.calnenex.ecg.data.EcgPaperRenderer;
import com.calnenex.paper.element.AreaElement;
import com.calnenex.paper.element.BoxElement;
import com.calnenex.paper.element.ImageElement;
import com.calnenex.paper.element.MarkElement;
import com.calnenex.paper.element.ParameterElement;
import com.calnenex.paper.element.TextElement;
import com.calnenex.paper.element.WaveElement;
import com.calnenex.paper.layout.BaseReportLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

public class BitmapMaker {

    private Paper paper;
    private BaseReportLayout layout;

    /**
     * Vertical factor per sample unit, the sample value drawn on the baseline, and the horizontal
     * advance per sample. applyLayout fills these from the WaveConfig; they keep the constructor
     * defaults when the layout has no config.
     */
    float unitScale;
    short zeroLevel;
    float timeStep;

    private Bitmap canvasBitmap;
    private Canvas canvas;
    /**
     * When true, commandListener skips text and area elements; toBitmap sets it from its
     * suppressGrid flag.
     */
    private boolean suppressDrawing;

    /**
     * Casts each element to the class for its integer type code and calls the matching draw
     * method; an unknown code matches no case and draws nothing. Only codes 1 and 3 check
     * suppressDrawing, so every other element type is still drawn when it is set.
     */
    private final ElementVisitor commandListener = new ElementVisitor() {

        @Override
        public void visit(Element el) {
            switch (el.getType()) {
            case 2: // wave
                WaveElement wave = (WaveElement)el;
                drawWave(wave);
                break;
            case 1: // text
                if (suppressDrawing) {
                    return;
                }
                TextElement text = (TextElement)el;
                drawText(text);
                break;
            case 7: // image
                ImageElement image = (ImageElement)el;
                drawImage(image);
                break;
            case 4: // mark
                MarkElement mark = (MarkElement)el;
                drawMark(mark);
                break;
            case 3: // area
            {
                if (suppressDrawing) {
                    return;
                }
                AreaElement area = (AreaElement)el;
                drawArea(area);
            }
            break;
            case 5: // box
            {
                BoxElement box = (BoxElement)el;
                drawBox(box);
            }
            break;
            case 6: // parameter
            {
                ParameterElement parameter = (ParameterElement)el;
                drawParameter(parameter);
            }
            break;
            }

        }
    };

    public BitmapMaker() {
        paper = null;
        layout = null;
        unitScale = 0;
        zeroLevel = 2048;
        timeStep = 0;
        canvasBitmap = null;
        canvas = null;
        suppressDrawing = false;
    }

    public void release() {
    }

    /**
     * Runs the whole bitmap path on a throwaway maker. applyLayout must run before renderToBitmap,
     * because renderToBitmap returns null while layout or paper is unset.
     */
    public static Bitmap toBitmap(BaseReportLayout layout, boolean suppressGrid) {
        if (layout == null) {
            return null;
        }
        BitmapMaker maker = new BitmapMaker();
        maker.applyLayout(layout);
        maker.setSuppressDrawing(suppressGrid);
        Bitmap bitmap = maker.renderToBitmap();
        maker.release();

        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void toPdf(BaseReportLayout layout, boolean suppressGrid, String filePath) throws FileNotFoundException, IOException {
        if (layout == null) {
            return;
        }

        android.graphics.pdf.PdfDocument document = new android.graphics.pdf.PdfDocument();
        EcgPaperRenderer paperRender = new EcgPaperRenderer();// 设置渲染器
        Paper paper = layout.getPaper();

        // The page takes the paper's pixel size; at the 72 ppi ReportExporter uses for PDFs,
        // landscape A4 becomes 841 x 595 after truncation, matching the 72 handed to
        // configurePaper.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int)(paper.getPixelWidth()), (int)(paper.getPixelHeight()), 1).create();
        PdfDocument.Page myPage = document.startPage(pageInfo);

        Canvas canvas = myPage.getCanvas();

        canvas.drawColor(Color.WHITE);

        WaveConfig waveConfig = layout.getConfig();
        // 波形元素在PDF中整体右移12
        LinkedList<Element> elementLinkedList = new LinkedList<Element>();
        layout.copyInto(elementLinkedList);
        for (Element el : elementLinkedList) {
            if (el.getType() == 2) {
                ((WaveElement)el).getPosition().x += 12;
            }
        }
        // EcgPaperRenderer draws the grid, waves and the rest of the page from the layout, using
        // its gain and speed and the suppressGrid flag; none of this class's draw methods run on
        // this path.
        paperRender.setWave(waveConfig, layout.getGain(), layout.getSpeed(), suppressGrid);
        paperRender.configurePaper(paper.getOrientedWidth(), paper.getOrientedHeight(), 72);
        paperRender.drawPaper(canvas, layout);

        document.finishPage(myPage);

        OutputStream dest = new FileOutputStream(filePath);
        document.writeTo(dest);
        document.close();

    }

    /**
     * Steps run in this order: the bitmap exists before the Canvas wraps it, and the white fill
     * comes before any element. Elements are drawn in forEach order, so later ones paint over
     * earlier ones.
     */
    private Bitmap renderToBitmap() {
        if ((layout == null) || (paper == null)) {
            return null;
        }
        canvasBitmap = createCanvasBitmap(paper);
        canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.WHITE);
        layout.forEach(commandListener);
        return canvasBitmap;
    }

    /**
     * Layout and paper are stored before the config check, so rendering still works with a null
     * config; unitScale and timeStep then stay 0 and every sample lands on the baseline at one x.
     * Example: speed 25 at 500 points per second gives a timeStep of 0.05 units per sample.
     */
    private void applyLayout(BaseReportLayout layout2) {
        if (layout2 == null) {
            return;
        }
        this.layout = layout2;
        paper = layout2.getPaper();
        WaveConfig config = this.layout.getConfig();
        if (config == null) {
            return;
        }

        unitScale = config.toMicroVolts(layout2.getGain());
        zeroLevel = (short)config.getZeroBit();
        timeStep = layout2.getSpeed()/config.getPointsPerSecond();
    }

    public void setSuppressDrawing(boolean suppressDrawing) {
        this.suppressDrawing = suppressDrawing;
    }

    /**
     * Size is the paper's pixel size truncated to int. For example, A4 landscape at 150 ppi gives
     * 1753 x 1240, which at two bytes per RGB_565 pixel is about 4.3 MB.
     */
    private Bitmap createCanvasBitmap(Paper paper) {
        if (paper == null) {
            return null;
        }
        int w = (int)paper.getPixelWidth();
        int h = (int)paper.getPixelHeight();
        Log.d(BitmapMaker.class.getName(), "creatBitmap--- w="+w+",h="+h);
        return Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    }

    private void drawText(TextElement el) {
        if (el == null) {
            return;
        }
        drawTextLabel(el.getPosition().x, el.getPosition().y, el.getText(), el.getTextSize(), el.getColor(), el.getAlign());
    }

    /**
     * Draws three parts on the element's baseline: the label 3 units above it at text size 3 with
     * x from getTopMargin(), the samples starting at getWaveTop(), and a pulse at getTitleBottom()
     * whose height is the layout gain. A null element or null sample array draws nothing.
     */
    private void drawWave(WaveElement el) {
        if (el == null) {
            return;
        }
        String label = el.getLabel();
        short[] data = el.getSamples();
        if (data == null) {
            return;
        }
        float startX = el.getPosition().x;
        float baselineY = el.getPosition().y;
        float labelLeft = layout.getTopMargin();
        float pulseLeft = layout.getTitleBottom();
        float waveLeft = layout.getWaveTop();
        float textTopMargin = 3; // 3mm margin-to-top

        //先在左边画上导联标签
        drawTextLabel(labelLeft, baselineY-textTopMargin, label, textTopMargin, Color.BLACK, Paint.Align.LEFT);

        drawSamples(waveLeft, baselineY, data, 1, null);
        drawPulse(pulseLeft, baselineY, layout.getGain(), 1, null);
    }

    /**
     * n samples give n-1 black segments. Segment i spans x = startX+(i+1)*timeStep to
     * startX+(i+2)*timeStep, and each y is baselineY minus the scaled sample. A one-sample array
     * draws no segment. A given lastPoint is set to the first sample's position.
     */
    private void drawSamples(float startX, float baselineY, short[] data, float strokeWidth, PointF lastPoint) {
        float timeIncr = getTimeStep();
        float currentX = startX;
        if (lastPoint != null) {
            lastPoint.x = startX;
            lastPoint.y = baselineY - sampleToY(data[0]);
        }
        for (int i = 0; i < (data.length-1); i++) {
            currentX += timeIncr;//下一个顶点
            float y0 = baselineY - sampleToY(data[i]);
            float x1 = currentX + timeIncr;
            float y1 = baselineY - sampleToY(data[i+1]);
            drawLine(currentX, y0, x1, y1, strokeWidth, Color.BLACK);
        }
    }

    /**
     * Samples above zeroLevel give positive values, which callers subtract from the baseline so
     * they rise on the page. Example: sample 2148, zeroLevel 2048, unitScale 0.01 gives 1.0.
     */
    private float sampleToY(int sample) {
        return (sample - zeroLevel) * unitScale;
    }

    private float getTimeStep() {
        return timeStep;
    }

    //画定标方波，高度为pulseSize
    private void drawPulse(float startX, float baselineY, float pulseSize, float strokeWidth, PointF lastPoint) {
        // Traced with five lines: 1.5 units of baseline, a rise, a 2-unit top, a fall, then 1.5
        // more units of baseline, 5 units wide in all. Example: startX 10 gives x1 11.5, x2 13.5
        // and x3 15, and lastPoint ends at (15, baselineY).
        float height = pulseSize;
        float width = 2f;

        float topY = baselineY - height;
        float x1 = startX + 1.5f;
        float x2 = x1 + width;
        float x3 = width + x1 + 1.5f;

        drawLine(startX, baselineY, x1, baselineY, strokeWidth, Color.BLACK);
        drawLine(x1, baselineY, x1, topY, strokeWidth, Color.BLACK);
        drawLine(x1, topY, x2, topY, strokeWidth, Color.BLACK);

        drawLine(x2, baselineY, x2, topY, strokeWidth, Color.BLACK);
        drawLine(x2, baselineY, x3, baselineY, strokeWidth, Color.BLACK);

        if (lastPoint != null) {
            lastPoint.set(x3, baselineY);
        }
    }

    private void drawMark(MarkElement el) {
        if (el == null) {
            return;
        }
        drawLine(el.getLeft(), el.getTop(), el.getRight(), el.getBottom(), el.strokeWidth, el.getColor());
    }


    /**
     * Shared by all draw calls; each user resets its Paint first so no settings carry over.
     * gridPaint serves both drawLine and drawArea.
     */
    Paint gridPaint = new Paint();
    Paint fillPaint = new Paint();
    Paint textPaint = new Paint();
    Paint bitmapPaint = new Paint();

    /**
     * Bounds are converted and truncated to int pixels; the paper's X scale is used as the grid
     * cell size in both directions.
     */
    private void drawArea(AreaElement el) {
        gridPaint.reset();
        RectF bound = el.getArea();
        Log.w("BitmapMaker","---renderGrid--- bound:"+bound.toString());

        drawGrid(canvas, (int)(paper.fromUnitX(bound.left)), (int)(paper.fromUnitX(bound.right)),
                (int)(paper.fromUnitY(bound.top)), (int)(paper.fromUnitY(bound.bottom)), layout.getPaper().getScaleX(), gridPaint);
    }

    /**
     * Takes layout units, converts them through the paper, and does nothing until renderToBitmap
     * has set the canvas.
     */
    public void drawLine(float x0, float y0, float x1, float y1, float lineWidth, int color) {
        gridPaint.reset();
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(color);
        gridPaint.setStrokeWidth(lineWidth);
        if ((canvas == null) || (paper == null)) {
            return;
        }
        canvas.drawLine(paper.fromUnitX(x0), paper.fromUnitY(y0), paper.fromUnitX(x1), paper.fromUnitY(y1), gridPaint);
    }

    public void fillRect(float left, float top, float right, float bottom, int color) {
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

        if ((canvas == null) || (paper == null)) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, fillPaint);
    }

    public void drawTextLabel(float startX, float baseLine, String text, float textSize, int color, Paint.Align align) {
        textPaint.reset();

        textPaint.setColor(color);
        textPaint.setTextSize(paper.fromUnitY(textSize));
        textPaint.setTextAlign(align);
        if ((canvas == null) || (paper == null)) {
            return;
        }
        canvas.drawText(text, paper.fromUnitX(startX), paper.fromUnitY(baseLine), textPaint);
    }

    public void drawBitmapAt(Bitmap bmp, float left, float top) {
        if ((canvas == null) || (paper == null)) {
            return;
        }
        canvas.drawBitmap(bmp, paper.fromUnitX(left), paper.fromUnitY(top), null);
    }

    //---------------------------- graphic functions -----------------------------//
    // draw the grid
    private static void drawGrid(Canvas canvas, int left, int right, int top,
            int bottom, float pxCell, Paint paint) {

        if (canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);

        float cellSize = pxCell;
        // Both counts include the starting edge. Example: a 100 px span with 11.8 px cells gives
        // (int)8.47+1 = 9 rows of dots, at top through top+94.4.
        int rows = (int)((bottom - top) / cellSize) + 1;
        int cols = (int)((right - left) / cellSize) + 1;

        // draw grid points
        paint.setColor(0xFFF9D3CA);//小格子
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(1);
        for (int x = 0; x < rows; x += 1) {
            float y = top + cellSize * x;
            if ((y >= top) && (y <= bottom)) {
                for (int i = 0; i < cols; i += 1) {
                    float z = left + cellSize * i;
                    canvas.drawPoint(z, y, paint);//直接画小点
                }
            }
        }

        // draw grid lines
        paint.setColor(0xFFF7A8AB);//大格子
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        // Major lines fall every fifth cell starting one major cell in, so no major line is drawn
        // on the top or left edge here. With 9 rows, rows/5 is 1 and one horizontal line is drawn
        // at top+5*cell.
        for (int i = 1; i <= (rows/5); i += 1) {
            float y = top + cellSize * 5 * i;
            if ((y >= top) && (y <= bottom)) {
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        for (int i = 1; i <= (cols/5); i += 1) {
            float z = left + cellSize * 5 * i;
            canvas.drawLine(z, top, z, bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }

    /**
     * Draws a seconds axis. el.left is the first tick's x, el.right the y the ticks reach down to,
     * el.bottom the span divided by speed to count ticks, el.gain the label text size, and el.top
     * the axis line's offset below the labels. Example: span 250 at speed 25 gives 11 ticks
     * labelled 0s to 10s.
     */
    private void drawParameter(ParameterElement el) {
        if ((canvas == null) || (layout == null)) {
            return;
        }
        if (el == null) {
            return;
        }

        int time0 = (int)el.left;
        float speed = layout.getSpeed();
        float gain = layout.getGain();
        float waveBottom = layout.getWaveBottom();
        // 时间刻度我们每秒标注
        float td = el.bottom;//绘制时间刻度到波形底部
        //绘制时间刻度
        int num = (int)(td / speed) + 1;//刻度数量
        int yy = (int) el.right;//绘制位置固定在底部下
        int t = time0;
        for (int i = 0; i < num; i++) {
            String s = i + "s";
            drawText(ElementFactory.createText(s, (int)el.gain, Color.BLACK, t, yy-3, Paint.Align.CENTER));
            drawMark(ElementFactory.createMark(el.zeroLevel, 0, Color.BLACK, t, yy-3, t, yy));

            // Each tick is computed from time0, so fractional speeds do not accumulate drift.
            t = time0 + Math.round((i + 1) * speed);//下一个刻度位置
        }
        // After the loop, t is one step past the last tick, so the axis line runs from time0 to
        // time0 + round(num*speed). In the example above that is time0 + 275.
        float t2 = yy - 3 + el.top;
        drawMark(ElementFactory.createMark(el.zeroLevel, 1, Color.BLACK, time0, t2, t, t2));
    }


    private void drawBox(BoxElement el) {
        if ((el == null)) {
            return;
        }
        // Converted here because fillRect draws in canvas pixels without conversion.
        float left = paper.fromUnitX(el.getLeft());
        float top = paper.fromUnitY(el.getTop());
        float right = paper.fromUnitX(el.getRight());
        float bottom = paper.fromUnitY(el.getBottom());
        fillRect(left, top, right, bottom, el.getColor());
    }

    private void drawImage(ImageElement el) {
        if (el == null) {
            return;
        }
        float left = paper.fromUnitX(el.getLeft());
        float top = paper.fromUnitY(el.getTop());
        float right = paper.fromUnitX(el.getRight());
        float bottom = paper.fromUnitY(el.getBottom());
        drawBitmapRect(el.getBitmap(), left, top, right, bottom);
    }

    public void drawBitmapRect(Bitmap bmp, float left, float top, float right, float bottom) {
        if ((canvas == null) || (paper == null)) {
            return;
        }
        bitmapPaint.reset();
        RectF rectF = new RectF(left, top, right, bottom);
        // A null source rectangle makes Canvas draw the whole bitmap, scaled into rectF.
        canvas.drawBitmap(bmp, null, rectF, bitmapPaint);
    }
}
