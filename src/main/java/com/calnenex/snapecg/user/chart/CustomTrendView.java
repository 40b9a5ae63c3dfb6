/*
 * Draws a line chart of ECG-derived series in one of three modes: heart rate, percent change
 * between consecutive intervals, or PR interval against beat timestamp. Each public setter picks
 * the mode, stores the x-axis labels, copies its input into a primitive array and requests a
 * redraw. onLayout rebuilds the paints and the plot rectangle from the current size, and onDraw
 * hands that rectangle to drawChart. drawChart derives a vertical scale from the mode's value
 * range and draws axes, labels, a normal band and dashed grid lines. It then maps the samples to
 * pixels and joins them with buildCurvePath's Bézier path. The mode field and the arrays are
 * shared state read by every draw, so only the series for the most recently set mode is shown.
 */
package com.calnenex.snapecg.user.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calnenex.param.ecg.EcgResult;
import com.calnenex.snapecg.user.R;

import java.util.ArrayList;
import java.util.List;

public class CustomTrendView extends View {

    /**
     * Mode constants; each setter assigns one, and drawChart and drawGridLine branch on the
     * current value.
     */
    public static final int MODE_HEART_RATE = 1;
    public static final int MODE_RATE_CHANGE = 2;
    public static final int MODE_INTERVAL = 3;
    /**
     * Value span of the heart-rate axis, also reused as the span of the shifted percent axis in
     * rate-change mode.
     */
    private final int heartRateRange = 200;
    private final int heartRateMin = 0;
    private final int percentMax = 100;
    private final int percentMin = -100;
    /**
     * The interval axis runs from intervalMin to intervalMax, giving a span of 1600 in drawChart.
     */
    private final int intervalMax = 1600;
    private final int intervalMin = 0;
    /**
     * Defaults to heart-rate mode, so a draw before any setter takes that branch.
     */
    private int mode = MODE_HEART_RATE;
    /**
     * These hold the caller's lists by reference; the derived arrays below are rebuilt only when a
     * setter runs, so later edits to a list are not drawn until it is passed in again.
     */
    List<Integer> intervalList = new ArrayList<Integer>();
    List<Integer> heartRateList = new ArrayList<Integer>();
    List<EcgResult> beatList = new ArrayList<EcgResult>();
    /**
     * Labels are placed columnWidth apart, where columnWidth is the plot width divided by this
     * count.
     */
    private int columnCount = 6;
    /**
     * Values where dashed grid lines and axis numbers are drawn; 60 and 100 match the shaded band
     * edges drawn in drawChart.
     */
    private int heartRateTicks[] = {50, 60, 80, 100, 120, 160};
    /**
     * Percent ticks are drawn after adding 100, so -12, 0 and 12 sit at 88, 100 and 112 on the
     * 0-200 scale.
     */
    private int percentTicks[] = {-12, 0, 12};
    private int intervalTicks[] = {400, 600, 800, 1000, 1200};
    /**
     * Per-mode sample arrays filled by the update methods; each is null until its setter has been
     * called.
     */
    private int heartRates[];
    private float rateChanges[];
    private int intervals[];
    private long timestamps[];
    private String[] labels;
    /**
     * Recomputed on every draw: pixels per sample in the two indexed modes, pixels per timestamp
     * unit in interval mode.
     */
    private float pointSpacing;
    private int plotLeft;
    private int plotRight;
    private int plotTop;
    private int plotBottom;
    private Paint backgroundPaint;
    private Paint axisPaint;
    private Paint axisTextPaint;
    private Paint gridPaint;
    private Paint labelPaint;
    private Paint bandPaint;
    private Paint curvePaint;
    //圖例說明
    private Paint infoPaint;
    /**
     * Pixels per value unit, recomputed per draw as plot height over the mode's value span.
     */
    private float scaleY;
    /**
     * Built in initPaints from the view size, so it is null until the first layout.
     */
    private Rect plotRect;
    private float columnWidth;
    String heartRateNormalText;
    String rateNormalText;

    public CustomTrendView(Context context) {
        this(context, null, 0);
    }

    public CustomTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Switches to interval mode and snapshots each beat's PR interval and timestamp before
     * requesting a redraw.
     */
    public void setBeatData(String[] labels, List<EcgResult> beats) {
        mode = MODE_INTERVAL;
        this.labels = labels;
        beatList = beats;
        updateBeatArrays();
        invalidate();  // 请求重绘
    }

    /**
     * Copies two fields of each beat into parallel arrays of equal length, index i holding beat i.
     */
    private void updateBeatArrays() {
        // 更新intervals和timestamps数组
        intervals = new int[beatList.size()];
        timestamps = new long[beatList.size()];
        for (int i = 0; i < beatList.size(); i++) {
            intervals[i] = beatList.get(i).prInterval;
            timestamps[i] = beatList.get(i).timestamp;
        }
    }

    public void setHeartRateData(String[] labels, List<Integer> rates) {
        mode = MODE_HEART_RATE;
        this.labels = labels;
        heartRateList = rates;
        updateHeartRateArray();
        invalidate();
    }

    private void updateHeartRateArray() {
        heartRates = new int[heartRateList.size()];
        for (int i = 0; i < heartRateList.size(); i++) {
            heartRates[i] = heartRateList.get(i);
        }
    }

    public void setRateChangeData(String[] labels, List<Integer> intervalValues) {
        mode = MODE_RATE_CHANGE;
        this.labels = labels;
        intervalList = intervalValues;
        updateRateChanges();
        invalidate();
    }

    /**
     * Each entry is the percent change from one interval to the next, stored one slot back, so an
     * n-element list fills indexes 0..n-2 and the last slot keeps the array default 0. For example
     * 800 followed by 880 gives (880 - 800) / 800 * 100 = 10 at index 0. Changes above 100 are
     * capped at 100; negative changes are not clamped here.
     */
    private void updateRateChanges() {
        rateChanges = new float[intervalList.size()];
        for (int i = 1; i < intervalList.size(); i++) {
            // Held as a float so the division below is floating point rather than integer
            // division.
            float prevInterval = intervalList.get(i - 1);
            // 使用强转确保类型匹配
            float changePercent = ((float) intervalList.get(i) - prevInterval) / prevInterval * 100;
            rateChanges[i - 1] = changePercent > 100 ? 100 : changePercent;
        }
    }

    /**
     * Creates every paint, the legend strings and plotRect; it must run before drawChart because
     * the paints start out null.
     */
    private void initPaints() {
        // 背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);

        // 标签画笔
        labelPaint = new Paint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(18f);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        // 坐标轴画笔
        axisTextPaint = new Paint();
        axisTextPaint.setColor(Color.BLACK);
        axisTextPaint.setTextSize(18f);
        axisTextPaint.setAntiAlias(true);

        axisPaint = new Paint();
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(2f);
        axisPaint.setStrokeCap(Paint.Cap.ROUND);
        axisPaint.setAntiAlias(true);

        // 网格画笔
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2f);
        gridPaint.setColor(Color.BLACK);
        bandPaint = new Paint();
        bandPaint.setStyle(Paint.Style.FILL);

        bandPaint.setColor(0x3D96EB96);
        // 波形曲线画笔
        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setColor(Color.BLACK);
        curvePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2f);

        // 说明文字画笔
        infoPaint = new Paint();
        infoPaint.setColor(Color.GRAY);
        infoPaint.setTextSize(32f);
        infoPaint.setAntiAlias(true);
        infoPaint.setTextAlign(Paint.Align.RIGHT);

        // 初始化说明文字内容
        heartRateNormalText = getContext().getString(R.string.collect_normal) + ": 60 - 100BPM";
        rateNormalText = getContext().getString(R.string.collect_normal) + ": -12% - 12%";

        // Fixed margins leave 45 px on the left for the right-aligned tick numbers and 25 px at
        // the bottom for the x-axis labels; a 400 x 300 view gives the rect (45, 20, 385, 275).
        plotRect = new Rect(45, 20, getWidth() - 15, getHeight() - 25);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so plotRect follows the current size and the paints exist
        // before the first onDraw.
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception while drawing is printed and swallowed, so bad data leaves a partly drawn
        // chart instead of stopping the view.
        try {
            super.onDraw(canvas);
            canvas.drawColor(Color.WHITE);
            drawChart(canvas, plotRect);
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

    /**
     * 绘制图表
     */
    public void drawChart(Canvas canvas, Rect rect) {
        canvas.drawRect(rect, backgroundPaint);
        // 设置绘图区域（固定边距）
        plotLeft = rect.left;
        plotTop = rect.top;
        plotRight = rect.right;
        plotBottom = rect.bottom;

        // With a 200 px tall plot, heart-rate mode gets scaleY = 200 / 200 = 1, so a rate of 80 is
        // drawn 80 px above plotBottom; interval mode on the same plot gets 200 / 1600 = 0.125 px
        // per unit.
        int valueRange = 0;
        // 计算缩放比例
        if (mode == MODE_HEART_RATE) {
            valueRange = heartRateRange;
            scaleY = (plotBottom - plotTop) / (float) valueRange;
        } else if (mode == MODE_RATE_CHANGE) {
            valueRange = heartRateRange; // 变化率加100后同样映射到0-200
            scaleY = (plotBottom - plotTop) / (float) valueRange;
        } else if (mode == MODE_INTERVAL) {
            valueRange = intervalMax - intervalMin; // 间期范围0-1600
            scaleY = (plotBottom - plotTop) / (float) valueRange;
        }
        columnWidth = (float) (plotRight - plotLeft) / columnCount;

        canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, axisPaint);
        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, axisPaint);

        if (labels != null) {
            // Each label sits at the left edge of its column, shifted 30 px left; the last is
            // shifted 60 px and gets no tick mark, so with 7 labels and 6 columns it ends up just
            // inside plotRight.
            for (int i = 0; i < labels.length; i++) {
                if (i != labels.length - 1) {  // 跳过最后一个标签的刻度线
                    canvas.drawLine(plotLeft + columnWidth * i, plotBottom, plotLeft + columnWidth * i, plotBottom - 10, axisPaint);  // X轴刻度
                }
                if (i == labels.length - 1) {
                    canvas.drawText(labels[i], plotLeft + columnWidth * i - 60, plotBottom + 20, axisTextPaint);  // X轴标签
                }else {
                    canvas.drawText(labels[i], plotLeft + columnWidth * i - 30, plotBottom + 20, axisTextPaint);  // X轴标签
                }
            }
        }
        if (mode == MODE_HEART_RATE) {
            // Shaded normal band between 60 and 100 BPM; y grows downward, so larger values
            // subtract more from plotBottom.
            canvas.drawRect(plotLeft, plotBottom - 100 * scaleY, plotRight, plotBottom - 60 * scaleY, bandPaint);
            // 绘制网格线和刻度标签
            for (int i = 0; i < heartRateTicks.length; i++) {
                // The band edges get the green highlight colour in drawGridLine.
                boolean isHighlight = (heartRateTicks[i] == 100 || heartRateTicks[i] == 60);
                drawGridLine(canvas,
                        plotLeft, plotBottom - heartRateTicks[i] * scaleY,
                        plotRight, plotBottom - heartRateTicks[i] * scaleY,
                        heartRateTicks[i] + "",
                        isHighlight);
            }

            // 绘制曲线图
            if (heartRates != null) {
                float[] xPoints = new float[heartRates.length];
                float[] yPoints = new float[heartRates.length];
                // Spacing divides by the sample count, so the first sample sits on plotLeft and
                // the last one spacing short of plotRight; 6 rates on a 600 px plot land at
                // offsets 0, 100, ..., 500.
                pointSpacing = (float) (plotRight - plotLeft) / heartRates.length;
                for (int i = 0; i < heartRates.length; i++) {
                    xPoints[i] = plotLeft + pointSpacing * i;
                    // Values are not clamped, so a rate above 200 plots above plotTop.
                    yPoints[i] = plotBottom - heartRates[i] * scaleY;
                }
                Path path = buildCurvePath(xPoints, yPoints, 0, heartRates.length);
                canvas.drawPath(path, curvePaint);
            }

            // 绘制正常区间说明
            canvas.drawText(heartRateNormalText,
                    plotRight,
                    plotTop + 20,
                    infoPaint);

        } else if (mode == MODE_RATE_CHANGE) {
            // Band from -12% to +12%, shifted by 100 onto the 0-200 scale like the samples.
            canvas.drawRect(plotLeft, plotBottom - (100 - 12) * scaleY, plotRight, plotBottom - (100 + 12) * scaleY, bandPaint);
            for (int i = 0; i < percentTicks.length; i++) {
                boolean isHighlight = (percentTicks[i] == -12 || percentTicks[i] == 12);

                drawGridLine(canvas,
                        plotLeft, plotBottom - (percentTicks[i] + 100) * scaleY,
                        plotRight, plotBottom - (percentTicks[i] + 100) * scaleY,
                        percentTicks[i] + "",
                        isHighlight);
            }
            if (rateChanges != null) {
                float[] xPoints = new float[rateChanges.length];
                float[] yPoints = new float[rateChanges.length];
                pointSpacing = (float) (plotRight - plotLeft) / rateChanges.length;
                for (int i = 0; i < rateChanges.length; i++) {
                    xPoints[i] = plotLeft + pointSpacing * i;
                    // Adding 100 maps -100..100 onto 0..200; the unfilled trailing slot plots on
                    // the 0% line.
                    yPoints[i] = plotBottom - (rateChanges[i] + 100) * scaleY;
                }
                Path path = buildCurvePath(xPoints, yPoints, 0, rateChanges.length);
                canvas.drawPath(path, curvePaint);
            }

            canvas.drawText(rateNormalText,
                    plotRight,
                    plotTop + 20,
                    infoPaint);
        } else if (mode == MODE_INTERVAL){
            // 绘制网格和刻度
            for (int i = 0; i < intervalTicks.length; i++) {
                drawGridLine(canvas,
                        plotLeft, plotBottom - intervalTicks[i] * scaleY,
                        plotRight, plotBottom - intervalTicks[i] * scaleY,
                        intervalTicks[i] + "",
                        false);
            }

            // 绘制曲线图
            if (intervals != null) {
                float[] xPoints = new float[timestamps.length];
                float[] yPoints = new float[intervals.length];
                // X is each beat's timestamp as a fraction of the last one, so the last beat lands
                // on plotRight; with a last timestamp of 10000, a beat at 2500 sits a quarter of
                // the way across. An empty beat list makes this last-index lookup throw, which
                // onDraw catches.
                pointSpacing = (float) (plotRight - plotLeft) / timestamps[timestamps.length - 1];
                for (int i = 0; i < intervals.length; i++) {
                    xPoints[i] = plotLeft + pointSpacing * timestamps[i];
                    yPoints[i] = plotBottom - intervals[i] * scaleY;
                }
                Path path = buildCurvePath(xPoints, yPoints, 0, intervals.length);
                canvas.drawPath(path, curvePaint);
            }
        }
    }

    /**
     * 绘制网格线
     */
    private void drawGridLine(Canvas canvas, float startX, float startY,
                              float endX, float endY, String label,
                              boolean isHighlight) {
        Path gridPath = new Path();
        // Dash pattern of 5 px on and 5 px off with phase 1; this local array shadows the
        // intervals field and only feeds the dash effect.
        float[] intervals = {5.0f, 5.0f, 5.0f, 5.0f};
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, 1);
        gridPath.moveTo(startX, startY);
        gridPath.lineTo(endX, endY);
        gridPaint.setPathEffect(dashPathEffect);
        // gridPaint is shared across calls, so the colour is set on both branches; without the
        // else, a highlight would carry over to the following lines.
        if (isHighlight) {
            gridPaint.setColor(Color.rgb(126, 204, 126));
        } else {
            gridPaint.setColor(Color.BLACK);
        }
        canvas.drawPath(gridPath, gridPaint);
        // 绘制坐标轴标签
        if (mode == MODE_RATE_CHANGE) {
            // labelPaint is right-aligned, so the text ends 8 px left of the axis, with its
            // baseline 5 px below the grid line.
            canvas.drawText(label + "%", startX - 8, startY + 5, labelPaint);
        } else {
            canvas.drawText(label, startX - 8, startY + 5, labelPaint);
        }
    }

    protected Paint basePaint = new Paint();
    /**
     * Scratch points reused by buildCurvePath instead of allocating per segment; each iteration
     * overwrites them.
     */
    private PointF startControl = new PointF();
    private PointF midPoint = new PointF(); // 下一个数据点
    private PointF endControl = new PointF(); // 下一段的控制点

    /**
     * 构建三次贝塞尔曲线
     */
    public Path buildCurvePath(float[] mX, float[] mY, int rangeFrom, int rangeEnd) {
        // Starts at the first sample and appends one cubic per sample; rangeFrom must be a valid
        // index, so empty arrays throw here.
        Path mPath = new Path();
        float xFrom = mX[rangeFrom];
        float yFrom = mY[rangeFrom];
        mPath.setFillType(Path.FillType.WINDING);
        mPath.moveTo(xFrom, yFrom);
        float smooth = 0.5f;

        // Each segment uses the midpoint of samples i and i+1 and the sample i+1 as control points
        // and ends at the midpoint of i+1 and i+2, so the path touches the first and last samples
        // while interior samples only pull the curve. For (0,0), (10,10), (20,0): i=0 goes via
        // (5,5) and (10,10) to (15,5), i=1 via (15,5) and (20,0) to (20,0), and i=2 collapses onto
        // (20,0).
        for (int i = rangeFrom; i < rangeEnd; i++) {
            // Near the end both indexes are clamped to the last sample instead of reading past
            // rangeEnd.
            int firstPointIndex = i + 1 < rangeEnd ? i + 1 : i;
            int secondPointIndex = i + 2 < rangeEnd ? i + 2 : firstPointIndex;

            computeControlPoint(mX, mY, startControl, i, firstPointIndex, smooth);
            midPoint.set(mX[firstPointIndex], mY[firstPointIndex]);
            // 计算第二个点的控制点
            computeControlPoint(mX, mY, endControl, firstPointIndex, secondPointIndex, smooth);
            // endControl is passed as the third point, which cubicTo treats as the segment's end,
            // so it becomes the start of the next segment.
            mPath.cubicTo(startControl.x, startControl.y,    // 起点的控制点
                    midPoint.x, midPoint.y,            // 下一个数据点
                    endControl.x, endControl.y);       // 终点的控制点
        }
        return mPath;
    }

    private void computeControlPoint(float[] mX, float[] mY, PointF output,
                                     int first, int second, float smooth) {
        float x1 = mX[first];
        float y1 = mY[first];
        float x2 = mX[second];
        float y2 = mY[second];
        // With smooth 0.5 this is the midpoint of the two samples; for example (10,10) and (20,0)
        // give (15,5).
        output.set(x1 + (x2 - x1) * smooth, y1 + (y2 - y1) * smooth);
    }
}
