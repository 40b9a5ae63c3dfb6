/*
 * Custom Android view that plots a list of WeekDataInfo records as one of four charts: dots joined
 * by straight lines per weekday, a smoothed line per day of month on either average heart rate or
 * normal range, or coloured vertical bars spanning each record's min and max abnormal rhythm. A
 * public setter stores labels, list and, for the day-based charts, the day count, picks a mode and
 * calls invalidate. onLayout rebuilds the paints and plotRect from the current size, and drawChart
 * relies on them existing. onDraw clears to white and calls drawChart, which sets the scale
 * fields, draws axes, labels and grid, then branches on mode; the day-based branches pass screen
 * points to buildSmoothPath, which uses computeControlPoint for midpoints.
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

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.WeekDataInfo;
import com.calnenex.snapecg.user.util.EcgUtil;

import java.util.ArrayList;

/**
 * 7 Days/30 Days Heart Rate averageSummary
 */
public class CustomTrendChartView extends View {

    /**
     * Mode codes compared in drawChart; each selects the tick set, the vertical scale and how
     * records become screen points.
     */
    public static final int MODE_WEEK_HEART_RATE = 1;
    public static final int MODE_WEEK_RANGE = 2;
    public static final int MODE_MONTH_HEART_RATE = 3;
    public static final int MODE_MONTH_RANGE = 4;

    /**
     * Value mapped to the full plot height in the two week modes; the other two use 130, so the
     * same value sits higher there.
     */
    private static final int HEART_RATE_MAX_SCALE = 200;
    private static final int ZERO_VALUE = 0;

    private static final int RANGE_MAX_SCALE = 130;
    private static final int MIN_VALUE = 0;

    /**
     * Built in initPaints from the view size with 35px left, 20px top, 15px right and 25px bottom
     * margins.
     */
    private Rect plotRect;

    private Paint trendPaint;// Trend chart color
    private Paint yAxisPaint;// Y axis color
    private Paint dashPaint;
    private Paint redPaint;
    private Paint labelPaint;// X axis labels
    private Paint backgroundPaint, textPaint, abnormalPaint, linePaint;

    /**
     * Working bounds recomputed by each drawChart call: top is 40px above plotRect's top, bottom
     * 30px above its bottom, leaving room for x labels.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;

    /**
     * Grid values for the week modes; index 0 gets a plain "0" label, the rest dashed lines, and
     * consecutive pairs bound the coloured y-axis bands.
     */
    private int[] heartRateTicks = {0, 30, 60, 100, 120, 180};
    private int[] rangeTicks = {0, 30, 60, 90, 100};

    /**
     * Pixels per unit, measured up from bottom: value v is drawn at bottom - v * yScale.
     */
    private float yScale;
    /**
     * Plot width split into columnCount steps; labels and the bar mode's x positions advance by
     * xStep - 20.
     */
    private float xStep;
    private float columnWidth;

    /**
     * Columns across the plot in the day-based modes; month setters overwrite it, and zero makes
     * the integer column division throw.
     */
    private int dayCount = 30;

    private ArrayList<WeekDataInfo> dataList;

    /**
     * Default x labels; each setter replaces the array, and null skips label drawing.
     */
    private String[] weekLabels = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private int columnCount = 6;
    // Stands for different modes, you can set different ModeS in Activity
    private int mode = MODE_WEEK_HEART_RATE;

    protected Paint paint = new Paint();
    /**
     * Scratch points overwritten by each buildSmoothPath segment.
     */
    private PointF controlPointA = new PointF();
    private PointF currentPoint = new PointF();
    private PointF controlPointB = new PointF();


    public CustomTrendChartView(Context context) {
        super(context, null, 0);
    }

    public CustomTrendChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CustomTrendChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /************************* 以下是数据设置函数 *****************************/

    public void setWeekHeartRateData(String[] weekLabels, ArrayList<WeekDataInfo> list) {
        // Weekday chart: records are placed by their week field and joined by straight lines.
        mode = MODE_WEEK_HEART_RATE;
        this.weekLabels = weekLabels;
        this.dataList = list;
        invalidate();
    }

    public void setMonthHeartRateData(String[] weekLabels, ArrayList<WeekDataInfo> list, int dayCount) {
        // Selects the MODE_WEEK_RANGE branch, which on the 200 scale draws a smoothed
        // average-heart-rate line placed by the day after the slash in each record's day.
        mode = MODE_WEEK_RANGE;
        this.weekLabels = weekLabels;
        this.dataList = list;
        this.dayCount = dayCount;
        invalidate();
    }

    public void setWeekRangeData(String[] weekLabels, ArrayList<WeekDataInfo> list) {
        // Selects the MODE_MONTH_HEART_RATE branch: per-week vertical bars from min to max
        // abnormal rhythm on the 130 scale.
        mode = MODE_MONTH_HEART_RATE;
        this.weekLabels = weekLabels;
        this.dataList = list;
        invalidate();
    }

    public void setMonthRangeData(String[] weekLabels, ArrayList<WeekDataInfo> list, int dayCount) {
        // Smoothed line of each record's normal range, placed by day of month on the 130 scale.
        mode = MODE_MONTH_RANGE;
        this.weekLabels = weekLabels;
        this.dataList = list;
        this.dayCount = dayCount;
        invalidate();
    }

    /************************* 以下是绘图部分 *****************************/
    private void initPaints() {
        // Runs on every onLayout, so all paints are recreated and any colour or stroke width
        // drawChart set earlier is reset.
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(18f);
        textPaint.setAntiAlias(true);

        labelPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(22f);
        labelPaint.setAntiAlias(true);

        trendPaint = new Paint();
        trendPaint.setColor(getResources().getColor(R.color.trend_x));
        yAxisPaint = new Paint();
        yAxisPaint.setColor(getResources().getColor(R.color.trend_y_1));
        trendPaint.setStrokeCap(Paint.Cap.ROUND);
        trendPaint.setAntiAlias(true);


        // Stroke style is needed because this paint draws a line path, which has no area to fill.
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.BLACK);

        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setColor(Color.RED);

        // Colour and stroke width are changed per bar in drawChart.
        abnormalPaint = new Paint();
        abnormalPaint.setAntiAlias(true);
        abnormalPaint.setStyle(Paint.Style.STROKE);
        abnormalPaint.setColor(Color.BLACK);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(getResources().getColor(R.color.trend_x));

        // 要把绘制的位置移动到边上以容纳y轴的绘制。
        plotRect = new Rect(35, 20, getWidth() - 15, getHeight() - 25);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Paints and plotRect depend on getWidth and getHeight, so they are rebuilt once the size
        // is known.
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception while drawing, such as from a day string without a slash or a zero
        // dayCount, is printed and the rest of the frame stays undrawn.
        try {
            super.onDraw(canvas);
            canvas.drawColor(Color.WHITE);
            drawChart(canvas, plotRect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads mode, dataList, weekLabels, dayCount and the paints, and writes left, top, right,
     * bottom, yScale, xStep and columnWidth for this frame.
     */
    public void drawChart(Canvas canvas, Rect plotRect) {
        canvas.drawRect(plotRect, backgroundPaint);
        // 得到的是边界有刻度的地方！！
        left = plotRect.left;
        // Example: a 400px-tall view gives plotRect.top 20 and bottom 375, so top is -20 and
        // bottom 345.
        top = plotRect.top - 40;
        right = plotRect.right;
        bottom = plotRect.bottom - 30;

        // 计算出y轴以及x轴的比例参数
        if (mode == MODE_WEEK_HEART_RATE || mode == MODE_WEEK_RANGE) {
            // Continuing the example, (345 + 20) / 200 = 1.825px per unit, so a rate of 100 lands
            // at y 162.5.
            yScale = (bottom - top) / (float) HEART_RATE_MAX_SCALE;
        } else if (mode == MODE_MONTH_HEART_RATE || mode == MODE_MONTH_RANGE) {
            yScale = (bottom - top) / (float) RANGE_MAX_SCALE;
        }
        int xSpace = (right - left);
        // Example: width 735 gives left 35, right 720 and xStep = 685 / 6 ≈ 114.2.
        xStep = xSpace / (float) columnCount;

        if (mode == MODE_WEEK_HEART_RATE || mode == MODE_WEEK_RANGE) {
            // A 20px stroke turns the y axis into stacked coloured bands, one per tick interval,
            // from 120–180 down to 0–30.
            yAxisPaint.setStrokeWidth(20f);
            yAxisPaint.setColor(getResources().getColor(R.color.trend_y_5));
            canvas.drawLine(left, bottom - heartRateTicks[4] * yScale, left, bottom - heartRateTicks[5] * yScale, yAxisPaint);
            yAxisPaint.setColor(getResources().getColor(R.color.trend_y_4));
            canvas.drawLine(left, bottom - heartRateTicks[3] * yScale, left, bottom - heartRateTicks[4] * yScale, yAxisPaint);
            yAxisPaint.setColor(getResources().getColor(R.color.trend_y_3));
            canvas.drawLine(left, bottom - heartRateTicks[2] * yScale, left, bottom - heartRateTicks[3] * yScale, yAxisPaint);
            yAxisPaint.setColor(getResources().getColor(R.color.trend_y_2));
            canvas.drawLine(left, bottom - heartRateTicks[1] * yScale, left, bottom - heartRateTicks[2] * yScale, yAxisPaint);
            yAxisPaint.setColor(getResources().getColor(R.color.trend_y_1));
            canvas.drawLine(left, bottom, left, bottom - heartRateTicks[1] * yScale, yAxisPaint);
            canvas.drawLine(left, bottom, right, bottom, trendPaint);
        }else {
            // The other modes get a thin axis starting 30px below top.
            canvas.drawLine(left, top + 30, left, bottom, linePaint);
            canvas.drawLine(left, bottom, right, bottom, linePaint);
        }
        int i;
        // 绘制左下角以及年月日的字体
        if (weekLabels != null) {
            // Label i lands at left + 30 + i * (xStep - 20), so with the example xStep labels step
            // about 94px apart, 30px below the axis.
            for (i = 0; i < weekLabels.length; i++) {
                // 绘制周0前面的空出一点儿距离
                canvas.drawText(weekLabels[i], left + xStep * i + 30 - 20 * i, bottom + 30, labelPaint);
            }
        }
        // Weekday line chart: grid first, then one dot per record joined in list order.
        if(mode == MODE_WEEK_HEART_RATE){
            for (i = 0; i < heartRateTicks.length; i++) {
                if (i == 0) {
                    canvas.drawText("0", left - 35, bottom - heartRateTicks[i] * yScale + 5f, textPaint);
                } else {
                    drawDashedLine(canvas, left, bottom - heartRateTicks[i] * yScale, right, bottom - heartRateTicks[i] * yScale, "" + heartRateTicks[i]);
                }

            }
            if (dataList != null && dataList.size() > 0) {
                float[] averageLastGoalX1 = new float[dataList.size()];
                float[] averageLastGoalY1 = new float[dataList.size()];
                // Integer division happens before the float assignment: 685 / 7 gives 97, not
                // 97.86.
                columnWidth = (right - left) / 7;
                for (i = 0; i < dataList.size(); i++) {
                    // The week field is a 1-based column index; week 3 with the example numbers
                    // lands at 35 + 97 * 2 + 50 = 279.
                    averageLastGoalX1[i] = left + columnWidth * ((int) EcgUtil.parseFloat(dataList.get(i).getWeek()) - 1) + 50 ;
                    // The value is cut to an int before scaling, so 72.9 is plotted as 72.
                    averageLastGoalY1[i] = bottom - (int) EcgUtil.parseFloat(dataList.get(i).getAverageHeartRate()) * yScale;
                }
                for (i = 0; i < dataList.size(); i++) {
                    // A lone record gets just its dot; otherwise each dot is linked to the next
                    // one in the list.
                    if(dataList.size()==1){
                        canvas.drawCircle(averageLastGoalX1[i], averageLastGoalY1[i], 10, trendPaint);
                        break;
                    }
                    canvas.drawCircle(averageLastGoalX1[i], averageLastGoalY1[i], 10, trendPaint);
                    if ((i + 1) < dataList.size())
                        canvas.drawLine(averageLastGoalX1[i], averageLastGoalY1[i], averageLastGoalX1[i + 1], averageLastGoalY1[i + 1], trendPaint);
                }
            }
        }else if(mode == MODE_WEEK_RANGE){
            for (i = 0; i < heartRateTicks.length; i++) {
                if (i == 0) {
                    canvas.drawText("0", left - 35, bottom - heartRateTicks[i] * yScale + 5f, textPaint);
                } else {
                    drawDashedLine(canvas, left, bottom - heartRateTicks[i] * yScale, right, bottom - heartRateTicks[i] * yScale, "" + heartRateTicks[i]);
                }
            }
            if (dataList != null && dataList.size() > 0) {
                float[] averageLastGoalX1 = new float[dataList.size()];
                float[] averageLastGoalY1 = new float[dataList.size()];
                // Same integer division as the weekday chart: 685 / 30 gives 22.
                columnWidth = (right - left) / dayCount;
                for (i = 0; i < dataList.size(); i++) {
                    // The part after the first slash is the 1-based day; if it parses to 15, the
                    // point goes to 35 + 22 * 14 + 30 = 373.
                    String dayString[] = dataList.get(i).getDay().split("/");
                    averageLastGoalX1[i] = left + columnWidth * ((int) EcgUtil.parseFloat(dayString[1]) - 1) + 30;
                    averageLastGoalY1[i] = bottom - (int) EcgUtil.parseFloat(dataList.get(i).getAverageHeartRate()) * yScale;
                }
                // Points are joined in list order, starting at index ZERO_VALUE.
                canvas.drawPath(buildSmoothPath(averageLastGoalX1, averageLastGoalY1, ZERO_VALUE, dataList.size()), linePaint);
            }
        }else if(mode == MODE_MONTH_HEART_RATE){
            for (i = 0; i < rangeTicks.length; i++) {
                if (i == 0) {
                    canvas.drawText("0", left - 35, bottom - rangeTicks[i] * yScale + 5f, textPaint);
                } else {
                    drawDashedLine(canvas, left, bottom - rangeTicks[i] * yScale, right, bottom - rangeTicks[i] * yScale, "" + rangeTicks[i]);

                }
            }
            if (dataList != null && dataList.size() > 0) {
                float[] averageLastGoalX1 = new float[dataList.size()];
                float[] averageLastGoalY1 = new float[dataList.size()];
                float[] averageLastGoalY2 = new float[dataList.size()];
                columnWidth = (right - left) / 7;
                for (i = 0; i < dataList.size(); i++) {
                    // Bars use the labels' xStep - 20 spacing but offset 60 instead of 30, so each
                    // bar sits 30px right of its label's start.
                    averageLastGoalX1[i] = left + (xStep - 20) * ((int) EcgUtil.parseFloat(dataList.get(i).getWeek()) - 1) + 60;
                    float minRhythm = (int) EcgUtil.parseFloat(dataList.get(i).getMinAbnormalRhythm());
                    averageLastGoalY1[i] = bottom - minRhythm * yScale;
                    averageLastGoalY2[i] = bottom - (int) EcgUtil.parseFloat(dataList.get(i).getMaxAbnormalRhythm()) * yScale;
                    // These colour thresholds compare the parsed value, not the computed screen y
                    // coordinate.
                    if (minRhythm < 70) {
                        abnormalPaint.setColor(getResources().getColor(R.color.trend_y_7));
                    } else if (minRhythm < 85 && minRhythm >= 70) {
                        abnormalPaint.setColor(getResources().getColor(R.color.trend_y_8));
                    } else if (minRhythm >= 85) {
                        abnormalPaint.setColor(getResources().getColor(R.color.trend_y_9));
                    }
                    // A 30px stroke makes each vertical line a bar.
                    abnormalPaint.setStrokeWidth(30);
                    // Equal min and max would give a zero-length line, which the default butt cap
                    // draws as nothing, so the end is pushed down 1px to show a thin bar.
                    if(averageLastGoalY2[i] == averageLastGoalY1[i]){
                        canvas.drawLine(averageLastGoalX1[i], averageLastGoalY2[i], averageLastGoalX1[i], averageLastGoalY1[i]+1, abnormalPaint);
                    }else {
                        canvas.drawLine(averageLastGoalX1[i], averageLastGoalY2[i], averageLastGoalX1[i], averageLastGoalY1[i], abnormalPaint);
                    }
                }
            }
        }else if(mode == MODE_MONTH_RANGE){
            for (i = 0; i < rangeTicks.length; i++) {
                if (i == 0) {
                    canvas.drawText("0", left - 35, bottom - rangeTicks[i] * yScale + 5f, textPaint);
                } else {
                    drawDashedLine(canvas, left, bottom - rangeTicks[i] * yScale, right, bottom - rangeTicks[i] * yScale, "" + rangeTicks[i]);

                }
            }
            if (dataList != null && dataList.size() > 0) {
                float[] averageLastGoalX1 = new float[dataList.size()];
                float[] averageLastGoalY1 = new float[dataList.size()];
                columnWidth = (right - left) / dayCount;
                for (i = 0; i < dataList.size(); i++) {
                    String dayString[] = dataList.get(i).getDay().split("/");
                    averageLastGoalX1[i] = left + columnWidth * ((int) EcgUtil.parseFloat(dayString[1]) - 1) + 30;
                    // Placement matches the other day-based branch; only the height source
                    // differs.
                    averageLastGoalY1[i] = bottom - (int) EcgUtil.parseFloat(dataList.get(i).getNormalRange()) * yScale;
                }
                canvas.drawPath(buildSmoothPath(averageLastGoalX1, averageLastGoalY1, ZERO_VALUE, dataList.size()), linePaint);
            }
        }
    }

    /**
     * 虚线
     */
    private void drawDashedLine(Canvas canvas, float startx, float starty, float stopx, float stopy, String label) {
        // 新建一条path路径
        Path path = new Path();
        // PathEffect 的子类DashPathEffect（虚线）
        DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        // 连接路径
        path.moveTo(startx, starty);
        path.lineTo(stopx, stopy);

        // Pattern is 5px dash, 5px gap, shifted by 1px.
        dashPaint.setPathEffect(effects);
        canvas.drawPath(path, dashPaint);
        // Label sits 35px left of the line start, inside the left margin plotRect leaves, and 5px
        // lower so it roughly centres on the line.
        canvas.drawText(label, startx-35, starty+5f, textPaint);
    }

    /**
     * Chains cubic segments from point first to point size-1: each ends at the midpoint of the
     * next two points, with the midpoint of the current pair and the next point as controls, so
     * the curve starts on the first point and ends on the last but only passes near interior
     * points. Trace with P0, P1, P2: P0 to mid(P1,P2), then to P2, then a zero-length segment at
     * P2. The arrays need at least first+1 entries.
     */
    public Path buildSmoothPath(float[] xA, float[] yA, int first, int size) {
        Path path = new Path();
        int i = first;
        int max = size;
        float last_x = xA[i];
        float last_y = yA[i];

        path.setFillType(Path.FillType.WINDING);
        // Start at the first point
        path.moveTo(last_x, last_y);
        // Indices past the end are clamped, so the last segments collapse onto the final point
        // instead of reading beyond the arrays.
        for (; i < max; i++) {
            int next = i + 1;
            int next2nd = next + 1;

            if (next >= max) next = i; // if next doesn't exist, then we're doing line to end
            if (next2nd >= max) next2nd = next; // if next2nd doesn't exist, then we're doing line to 2ndary end

            // midpoint between the current and the next point
            computeControlPoint(xA, yA, controlPointA, i, next, 0.5f);

            currentPoint.set(xA[next], yA[next]);

            // midpoint between the next and the point after it
            computeControlPoint(xA, yA, controlPointB, next, next2nd, 0.5f);

            // The segment ends at controlPointB, where the next segment starts.
            path.cubicTo(controlPointA.x, controlPointA.y, currentPoint.x, currentPoint.y, controlPointB.x, controlPointB.y);
        }

        return path;
    }

    // Linear interpolation between point i and point next by the given ratio
    private void computeControlPoint(float[] xA, float[] yA, PointF out, int i, int next, float ratio) {
        // Ratio 0.5 gives the midpoint: (0,0) and (10,20) give (5,10); the result goes into out
        // rather than being returned.
        float cur_x = xA[i];
        float cur_y = yA[i];
        out.set(cur_x + (xA[next] - cur_x) * ratio, cur_y + (yA[next] - cur_y) * ratio);
    }
}
