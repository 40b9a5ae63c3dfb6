/*
 * Shows one month at a time as a 6 by 7 grid of day cells, using a ViewFlipper that holds two
 * identical pages. Changing month toggles which page is current, refills that page through
 * refreshCalendar, then flips to it with a slide animation. Every cell is keyed by a zero-padded
 * yyyy-MM-dd string. That key links dateGrid, markerMap (corner icons), dayBgColorMap (background
 * drawables) and selectedDates. Taps report the cell's row, column and key to a listener, and
 * horizontal flings change the month. selectDate keeps up to two sorted dates, and once two are
 * held fillRange paints every day between them.
 */
package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历控件 包含一些功能，换月、标记日期、返回今天、当天高亮显示、监听控件日期变化、控件日期被点击监听、
 * 显示当天月历日期、选择起止日期并标记其间的日期
 */
public class CalendarView extends ViewFlipper implements GestureDetector.OnGestureListener {
    /**
     * 日期被点击的监听
     */
    public interface OnCalendarClickListener {
        /**
         * row is 0 to 5 and column is 0 to 6 for the tapped cell. date is the key stored in
         * dateGrid for that cell, so it can fall in the previous or the next month.
         */
        public void onDayClick(int row, int column, String date);
    }

    /**
     * 日期变化的监听
     */
    public interface OnCalendarDateChangedListener {
        /**
         * currentMonth is 1-based, because nextMonth and previousMonth pass displayMonth + 1.
         */
        public void onDateChanged(int currentYear, int currentMonth);
    }

    // 可调整参数
    public static final int colorWhite = Color.parseColor("#FFFFFF");

    /**
     * Used for the weekday header labels and for the text of today's cell.
     */
    public static final int colorText = Color.parseColor("#2A2A2A");
    public static final int colorDayText = Color.parseColor("#2A2A2A");// 日期文本颜色
    /**
     * Applied to the leading previous-month days, to the trailing next-month cells and to some
     * days later in the month than today.
     */
    public static final int colorPastDayText = Color.parseColor("#ffcccccc");// 灰色日期文本颜色
    public static final int colorSelectedText = Color.parseColor("#FFFFFF");
    public static final int colorHighlightText = Color.parseColor("#FFFFFF");

    public static final int colorCalendarBackground = Color.parseColor("#FFFFFF");// 日历背景颜色
    public static String startDataKey = "startdata";// 开始日期键
    public static String endDataKey = "enddata";// 结束日期键

    // ******************************内部属性******************************//
    private LinearLayout pageOne;// 月显示页面
    private LinearLayout pageTwo;// 月显示页面
    /**
     * The page that refreshCalendar writes into through getCellLayout. The month methods toggle it
     * before refreshing, so the page about to be flipped in is filled while it is still hidden.
     */
    private LinearLayout currentPage;
    /**
     * Reassigned on every maxDayOfMonth call and used only there.
     */
    private Calendar calendar;
    /**
     * Day 1 of the displayed month as a java.util.Date. Its getYear counts years since 1900 and
     * its getMonth is 0-based, which is why 1900 and 1 are added or subtracted wherever it is
     * converted. refreshCalendar and the getters read the month from this field, not from
     * displayYear and displayMonth.
     */
    private Date firstDayOfMonth;
    /**
     * Read from a dimension resource in buildWeekLayout. It sets the header's bottom margin (1.2
     * times) and the marker icon's size (0.7 times).
     */
    private float cellSize;// 用于设置每天方格的边长
    private int weekRows = 6;
    private int dayColumns = 7;
    /**
     * Holds the key of every visible cell, including the leading days of the previous month and
     * the trailing days of the next. It is shared by both pages and always reflects the most
     * recent refreshCalendar.
     */
    private String[][] dateGrid = new String[6][7];// 日历上的日期
    /**
     * Order must follow Date.getDay, where 0 is Sunday, because refreshCalendar puts day 1 in
     * column firstDayOfMonth.getDay() under these headers.
     */
    private String[] weekdayNames = new String[]{EcgApplication.getAppContext().getString(R
            .string.seven), EcgApplication.getAppContext().getString(R.string.one),
            EcgApplication.getAppContext().getString(R.string.two), EcgApplication.getAppContext()
            .getString(R.string.three), EcgApplication.getAppContext().getString(R.string.four),
            EcgApplication.getAppContext().getString(R.string.five), EcgApplication.getAppContext()
            .getString(R.string.six)};
    // 一周中每天的名称
    private Date thisday = new Date();// 当前日期
    /**
     * displayYear is the full year and displayMonth is 0-based. firstDayOfMonth is rebuilt from
     * these two fields.
     */
    private int displayYear;// 正在显示月年
    private int displayMonth;// 正在显示月份
    private Animation pushLeftIn;// 动画-上翻页，左滑
    private Animation pushLeftOut;// 动画-上翻页，左滑
    private Animation pushRightIn;// 动画-下翻页，右滑
    private Animation pushRightOut;// 动画-下翻页，右滑
    /**
     * Maps a key to a drawable resource id that drawMarker shows as a corner icon.
     */
    private Map<String, Integer> markerMap = new HashMap<String, Integer>();// 每天标记
    /**
     * Values are drawable resource ids passed to setBackgroundResource, not colour ints. A date
     * present here gets white text over that drawable.
     */
    private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();// 每天背景色
    private GestureDetector gestureDetector = null;// 手势
    private OnCalendarClickListener onCalendarClickListener;// 日期被点击监听
    private OnCalendarDateChangedListener onCalendarDateChangedListener;// 日期变化监听
    /**
     * Replaced with a new list on each fillRange call. The fill helpers then append to it.
     */
    private List<String> rangeDates;// 范围内的所有日期列表
    /**
     * Holds at most two keys, sorted as strings by selectDate. For zero-padded yyyy-MM-dd keys,
     * string order is date order, so index 0 is the start and index 1 is the end.
     */
    private List<String> selectedDates = new ArrayList<>();// 被选择的起止日期列表

    private int reservedK;
    private int reservedL;
    private int reservedM;

    /**
     * X position at ACTION_DOWN. dispatchTouchEvent compares each move against it.
     */
    int touchDownX = 0;
    int touchMoveX = 0;

    private SharedPreferences preferences;


    // ******************************构造方法******************************//
    public CalendarView(Context context) {
        super(context);
        preferences = context.getSharedPreferences("confing", Context.MODE_PRIVATE);
        initView();

    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = context.getSharedPreferences("confing", Context.MODE_PRIVATE);
        initView();
    }

    // ******************************内部方法******************************//
    void initView() {
        this.setBackgroundColor(colorCalendarBackground);
        // Passing this as listener makes onFling the only handler that changes month from touch.
        gestureDetector = new GestureDetector(this);
        pushLeftIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_left_in);
        pushLeftOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_left_out);
        pushRightIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_right_in);
        pushRightOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_right_out);
        pushLeftIn.setDuration(400);// 往左滑动
        pushLeftOut.setDuration(400);// 往左滑动
        pushRightIn.setDuration(400);// 往右滑动
        pushRightOut.setDuration(400);// 往右滑动

        pageOne = new LinearLayout(getContext());
        pageOne.setOrientation(LinearLayout.VERTICAL);
        pageOne.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        pageTwo = new LinearLayout(getContext());
        pageTwo.setOrientation(LinearLayout.VERTICAL);
        pageTwo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // The first child added is the one ViewFlipper shows first, so currentPage starts as the
        // visible page.
        this.addView(currentPage = pageOne);
        this.addView(pageTwo);

        buildWeekLayout(pageOne);
        buildWeekLayout(pageTwo);

        // Date stores the year as an offset from 1900. displayYear keeps the full year, and
        // firstDayOfMonth subtracts the offset again.
        displayYear = thisday.getYear() + 1900;
        displayMonth = thisday.getMonth();
        firstDayOfMonth = new Date(displayYear - 1900, displayMonth, 1);
        refreshCalendar();
    }// end_initView

    /**
     * Gives each page two children in a fixed order: child 0 is the weekday header (weight 0.5)
     * and child 1 holds six week rows (weight 7). getCellLayout relies on this order. Each day
     * cell is an empty RelativeLayout. refreshCalendar later adds the day TextView as child 0, and
     * drawMarker adds the marker as child 1.
     */
    private void buildWeekLayout(LinearLayout page) {
        //第一行 周
        LinearLayout weekRow = new LinearLayout(getContext());
        weekRow.setBackgroundColor(colorWhite);
        weekRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .FILL_PARENT, 0, 0.5f);
        // Recomputed for each page from the same resource, so the value does not change.
        this.cellSize = this.getResources().getDimension(R.dimen.historyscore_tb);
        layoutParams.setMargins(0, 0, 0, (int) (cellSize * 1.2));
        weekRow.setLayoutParams(layoutParams);

        page.addView(weekRow);

        for (int i = 0; i < dayColumns; i++) {
            TextView dayName = new TextView(getContext());
            dayName.setGravity(Gravity.CENTER);
            dayName.setText(weekdayNames[i]);
            dayName.setTextColor(colorText);
            dayName.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
            weekRow.addView(dayName);
        }

        // 第二行 日
        LinearLayout dayRow = new LinearLayout(getContext());
        dayRow.setOrientation(LinearLayout.VERTICAL);
        dayRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 7.0f));
        page.addView(dayRow);

        for (int i = 0; i < weekRows; i++) {
            // 周的一行
            LinearLayout week = new LinearLayout(getContext());
            week.setOrientation(LinearLayout.HORIZONTAL);
            week.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
            dayRow.addView(week);
            for (int j = 0; j < dayColumns; j++) {
                RelativeLayout day = new RelativeLayout(getContext());
                day.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
                day.setBackgroundColor(Color.parseColor("#FFFFFF"));
                week.addView(day);
                // The listener captures neither i nor j. It finds its column from its position in
                // the week row and its row from the week row's position in the container, then
                // reads dateGrid, which always describes the latest refresh.
                day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGroup viewGroup = (ViewGroup) v.getParent();
                        int column = 0;
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            if (v.equals(viewGroup.getChildAt(i))) {
                                column = i;
                                break;
                            }
                        }
                        // 日期行
                        ViewGroup vParent = (ViewGroup) viewGroup.getParent();
                        int row = 0;
                        for (int i = 0; i < vParent.getChildCount(); i++) {
                            if (viewGroup.equals(vParent.getChildAt(i))) {
                                row = i;
                                break;
                            }
                        }
                        if (onCalendarClickListener != null) {
                            onCalendarClickListener.onDayClick(row, column, dateGrid[row][column]);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills every one of the 42 cells of currentPage. Example: day 1 is a Wednesday, so firstDay
     * is 3, and the previous month has 30 days. monthStartDay is then 28, so cells (0,0) to (0,2)
     * show 28, 29 and 30 in grey. Day 1 goes in (0,3), and after the month's last day the
     * remaining cells get next-month keys with blank text.
     */
    void refreshCalendar() {
        int i, row, col;
        int firstDay = firstDayOfMonth.getDay();
        // maxDayOfMonth takes the Date-style year offset and a 0-based month, so firstDayOfMonth's
        // values pass straight through.
        int maxDayOfMonth = maxDayOfMonth(firstDayOfMonth.getYear(), firstDayOfMonth.getMonth());
        int day_num = 1;
        int day_num2 = 1;

        for (row = 0; row < weekRows; row++) {
            for (col = 0; col < dayColumns; col++) {
                // 日历第一行
                if (row == 0 && col == 0 && firstDay != 0) {
                    int ly;
                    int lm;

                    // When the month is January, the leading days come from December of the
                    // previous year.
                    if (firstDayOfMonth.getMonth() == 0) {
                        ly = firstDayOfMonth.getYear() - 1;
                        lm = 11;
                    } else {
                        ly = firstDayOfMonth.getYear();
                        lm = firstDayOfMonth.getMonth() - 1;
                    }

                    int maxDayOfLastMonth = maxDayOfMonth(ly, lm);// 上月的天数
                    int monthStartDay = maxDayOfLastMonth - firstDay + 1;// 本页显示的上月第一天
                    for (i = 0; i < firstDay; i++) {
                        int dayNumber = monthStartDay + i;
                        RelativeLayout cellLayout = getCellLayout(0, i);
                        cellLayout.setGravity(Gravity.CENTER);
                        // 处理标识图标
                        TextView dayView;
                        // The TextView is created once and then reused as child 0 on later
                        // refreshes, so repeated refreshes do not stack views. Child 1 is left for
                        // drawMarker.
                        if (cellLayout.getChildCount() > 0) {
                            dayView = (TextView) cellLayout.getChildAt(0);
                        } else {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                    LinearLayout.LayoutParams.FILL_PARENT);
                            dayView = new TextView(getContext());
                            dayView.setLayoutParams(lp);
                            dayView.setGravity(Gravity.CENTER);
                            cellLayout.addView(dayView);
                        }
                        // ly keeps the 1900 offset, matching the Date constructor, so formatDate
                        // yields the correct previous-month key.
                        dateGrid[0][i] = formatDate(new Date(ly, lm, dayNumber));
                        // 显示标识
                        drawMarker(cellLayout, 0, i);
                        dayView.setText(Integer.toString(dayNumber));
                        dayView.setTextColor(colorPastDayText);
                        // 显示背景色
                        if (dayBgColorMap.get(dateGrid[0][i]) != null) {
                            dayView.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            dayView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    // Setting col to firstDay - 1 makes the loop's col++ resume at column firstDay
                    // with day 1. The firstDay != 0 guard means a month starting on Sunday has no
                    // leading cells and begins at (0,0).
                    col = firstDay - 1;
                } else {
                    RelativeLayout cellLayout = getCellLayout(row, col);
                    cellLayout.setGravity(Gravity.CENTER);
                    // 处理标识图标
                    TextView dayView;
                    if (cellLayout.getChildCount() > 0) {
                        dayView = (TextView) cellLayout.getChildAt(0);
                    } else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT);
                        dayView = new TextView(getContext());
                        dayView.setLayoutParams(lp);
                        dayView.setGravity(Gravity.CENTER);
                        cellLayout.addView(dayView);
                    }
                    // 此月的日期
                    if (day_num <= maxDayOfMonth) {
                        dateGrid[row][col] = formatDate(new Date(firstDayOfMonth.getYear(),
                                firstDayOfMonth.getMonth(), day_num));

                        // 用户单击多次日期时设置第一日期和最后日期
                        if (selectedDates.size() > 1) {
                            if (selectedDates.get(0).equals(dateGrid[row][col])) {// 判断第一个时间的标记
                                dayView.setText(EcgApplication.getAppContext().getString(R.string
                                        .start));
                            } else if (selectedDates.get(1).equals(dateGrid[row][col])) {
                                // 判断第二个日期的标记
                                dayView.setText(EcgApplication.getAppContext().getString(R.string
                                        .end));
                            } else {
                                dayView.setText(Integer.toString(day_num));
                            }
                        } else if (selectedDates.size() == 1) {
                            // 如果为1的话就判断是不是 列表里的日期
                            if (selectedDates.get(0).equals(dateGrid[row][col])) {
                                dayView.setText(EcgApplication.getAppContext().getString(R.string
                                        .start));
                            } else {
                                dayView.setText(Integer.toString(day_num));
                            }
                        } else {
                            dayView.setText(Integer.toString(day_num));
                        }
                        // 判断是否为今天
                        if ((thisday.getDate() == day_num)
                                && (thisday.getMonth() == firstDayOfMonth.getMonth())
                                && (thisday.getYear() == firstDayOfMonth.getYear())) {
                            String currentDateString = firstDayOfMonth.getYear() + "年"
                                    + (firstDayOfMonth.getMonth() + 1) + "月" + day_num + "日";
                            dayView.setText("" + EcgApplication.getAppContext().getString(R
                                    .string.today));
                            dayView.setTextColor(colorText);
                            dayView.setBackgroundColor(Color.TRANSPARENT);
                        } else if ((thisday.getDate()) < (day_num)
                                && (thisday.getMonth()) <= (firstDayOfMonth.getMonth())
                                && (thisday.getYear()) <= (firstDayOfMonth.getYear())) {
                            // 今天之后的日期显示灰色
                            dayView.setTextColor(colorPastDayText);
                            dayView.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            dayView.setTextColor(colorDayText);
                            dayView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // 显示背景色
                        if (dayBgColorMap.get(dateGrid[row][col]) != null) {
                            dayView.setTextColor(Color.WHITE);
                            dayView.setBackgroundResource(dayBgColorMap.get(dateGrid[row][col]));
                        }
                        // 显示标识
                        drawMarker(cellLayout, row, col);
                        day_num++;
                    } else {
                        // 下一个月的日期
                        if (firstDayOfMonth.getMonth() == 11) {
                            dateGrid[row][col] = formatDate(new Date(firstDayOfMonth.getYear() + 1,
                                    0, day_num2));
                        } else {
                            dateGrid[row][col] = formatDate(new Date(firstDayOfMonth.getYear(),
                                    firstDayOfMonth.getMonth() + 1, day_num2));
                        }
                        String currentDateString = firstDayOfMonth.getYear() + "年"
                                + (firstDayOfMonth.getMonth() + 2) + "月" + day_num2 + "日";
                        // Next-month cells show no number but keep their key in dateGrid, so a tap
                        // still reports a real date.
                        dayView.setText("");// 设置 其他月份日期
                        dayView.setTextColor(colorPastDayText);
                        // 显示背景色
                        if (dayBgColorMap.get(dateGrid[row][col]) != null) {
                            dayView.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            dayView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // 显示标识
                        drawMarker(cellLayout, row, col);
                        day_num2++;
                    }
                }
            }

        }
    }// end_ refreshCalendar

    // ******************************内部服务方法******************************//
    public void setYearMonth(int year, int month) {
        displayYear = year;
        displayMonth = month - 1;
        firstDayOfMonth = new Date(displayYear - 1900, displayMonth, 1);
        refreshCalendar();
    }

    /**
     * Uses the device clock, not thisday, and, like setYearMonth, redraws without flipping or
     * notifying.
     */
    public void goToToday() {
        Date date = new Date();
        displayYear = date.getYear() + 1900;
        displayMonth = date.getMonth();
        this.firstDayOfMonth = new Date(this.displayYear - 1900, this.displayMonth, 1);
        refreshCalendar();
    }

    /**
     * With two children, showNext always moves to the other page, which is the one just toggled
     * into currentPage and filled. December (11) rolls over to January (0) of the next year. The
     * listener receives the new month 1-based.
     */
    public synchronized void nextMonth() {
        EcgLog.d("ScreenActivity", "调用nextMonth方法");
        if (currentPage == pageOne) {
            this.currentPage = pageTwo;
        } else {
            this.currentPage = pageOne;
        }

        this.setInAnimation(pushLeftIn);
        this.setOutAnimation(pushLeftOut);

        if (displayMonth == 11) {
            displayYear++;
            displayMonth = 0;
        } else {
            displayMonth++;
        }

        firstDayOfMonth = new Date(displayYear - 1900, displayMonth, 1);

        refreshCalendar();
        this.showNext();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onDateChanged(displayYear, displayMonth + 1);
        }
    }

    /**
     * Mirrors nextMonth using the right-slide animations. January (0) rolls back to December (11)
     * of the previous year.
     */
    public synchronized void previousMonth() {
        if (currentPage == pageOne) {
            this.currentPage = pageTwo;
        } else {
            this.currentPage = pageOne;
        }
        this.setInAnimation(pushRightIn);
        this.setOutAnimation(pushRightOut);

        if (displayMonth == 0) {
            displayYear--;
            displayMonth = 11;
        } else {
            displayMonth--;
        }

        firstDayOfMonth = new Date(displayYear - 1900, displayMonth, 1);
        refreshCalendar();
        this.showPrevious();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onDateChanged(displayYear, displayMonth + 1);
        }
    }

    public int getCalendarYear() {
        // These getters read firstDayOfMonth, so they follow setYearMonth, goToToday and flips
        // alike.
        return firstDayOfMonth.getYear() + 1900;
    }

    public int getCalendarMonth() {
        return firstDayOfMonth.getMonth() + 1;
    }

    /**
     * Returns the weekday of the displayed month's first day as 1 to 7, with 1 for Sunday, taken
     * from Date.getDay.
     */
    public int getCalendarday() {
        return firstDayOfMonth.getDay() + 1;
    }

    public void markDate(Date date, int resid) {
        markDate(formatDate(date), resid);
    }

    /**
     * The key only has an effect if it matches formatDate's yyyy-MM-dd output, because
     * refreshCalendar looks markers up by the keys it builds.
     */
    void markDate(String date, int resid) {
        markerMap.put(date, resid);
        refreshCalendar();
    }

    /**
     * The batch versions store every date first and redraw once at the end, instead of once per
     * date.
     */
    public void markDates(Date[] dates, int resid) {
        for (int i = 0; i < dates.length; i++) {
            markerMap.put(formatDate(dates[i]), resid);
        }
        refreshCalendar();
    }

    public void markDates(List<String> dates, int resid) {
        for (int i = 0; i < dates.size(); i++) {
            markerMap.put(dates.get(i), resid);
        }
        refreshCalendar();
    }

    public void clearMark(Date date) {
        clearMark(formatDate(date));
    }

    public void clearMark(String date) {
        markerMap.remove(date);
        refreshCalendar();
    }

    public void clearMarks() {
        markerMap.clear();
        refreshCalendar();
    }

    public void setDayBgColor(Date date, int resid) {
        setDayBgColor(formatDate(date), resid);
    }

    /**
     * A later call for the same key replaces the earlier drawable, since the map holds one value
     * per date.
     */
    public void setDayBgColor(String date, int resid) {
        dayBgColorMap.put(date, resid);
        refreshCalendar();
    }

    public void setDayBgColors(List<String> dates, int resid) {
        for (int i = 0; i < dates.size(); i++) {
            dayBgColorMap.put(dates.get(i), resid);
        }
        refreshCalendar();
    }

    public void setDayBgColors(String[] dates, int resid) {
        for (int i = 0; i < dates.length; i++) {
            dayBgColorMap.put(dates[i], resid);
        }
        refreshCalendar();
    }

    public void clearDayBgColor(Date date) {
        clearDayBgColor(formatDate(date));
    }

    public void clearDayBgColor(String date) {
        dayBgColorMap.remove(date);
        refreshCalendar();
    }

    public void clearDayBgColors() {
        dayBgColorMap.clear();
        refreshCalendar();
    }

    /**
     * row must be 0 to 5 and col 0 to 6; other values throw ArrayIndexOutOfBoundsException. Before
     * the first refresh a cell would be null, but initView always refreshes.
     */
    public String getDateAt(int row, int col) {
        return dateGrid[row][col];
    }

    public boolean isMarked(String date) {
        return markerMap.get(date) != null;
    }

    /**
     * Empties both maps without calling refreshCalendar, so icons and backgrounds stay on screen
     * until the next redraw.
     */
    public void clearAll() {
        markerMap.clear();
        dayBgColorMap.clear();
    }

    // ******************************内部工具方法******************************//
    private void drawMarker(RelativeLayout cellLayout, int row, int col) {
        int childCount = cellLayout.getChildCount();

        if (markerMap.get(dateGrid[row][col]) != null) {
            if (childCount < 2) {// 2个以下添加标识
                int cellWidth = (int) (cellSize * 0.7);
                int cellHeight = (int) (cellSize * 0.7);
                RelativeLayout.LayoutParams vLP = new RelativeLayout.LayoutParams(cellWidth,
                        cellHeight);
                vLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                vLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                vLP.setMargins(0, 0, 1, 1);
                ImageView marker = new ImageView(getContext());
                marker.setImageResource(markerMap.get(dateGrid[row][col]));
                marker.setLayoutParams(vLP);
                marker.setBackgroundResource(R.drawable.calendar_bg_tag);
                cellLayout.addView(marker);
            }
        } else {
            if (childCount > 1) {
                cellLayout.removeView(cellLayout.getChildAt(1));
            }
        }

    }

    // //////////////////////////////////////////////////////////////////////
    private int maxDayOfMonth(int year, int month) {
        // calendar.clear() drops the fields of the current time, so only the year and month set
        // next decide the result. year arrives as a Date offset, so 1900 is added back; month is
        // already 0-based.
        calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year + 1900);
        calendar.set(Calendar.MONTH, month);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Depends on buildWeekLayout's structure: child 1 of the page holds the six week rows, and
     * each row holds seven cells.
     */
    private RelativeLayout getCellLayout(int row, int col) {
        LinearLayout dayRow = (LinearLayout) currentPage.getChildAt(1);
        LinearLayout week = (LinearLayout) dayRow.getChildAt(row);
        RelativeLayout cellLayout = (RelativeLayout) week.getChildAt(col);
        return cellLayout;
    }

    /**
     * Builds the key used by all maps. For example, year offset 120, month index 0 and day 5 give
     * 2020-01-05, because the offset gets 1900 added, the month gets 1 added, and both month and
     * day are padded to two digits.
     */
    private String formatDate(Date date) {
        String dateString = padNumber(date.getYear() + 1900, 4) + "-"
                + padNumber(date.getMonth() + 1, 2) + "-" + padNumber(date.getDate(), 2);
        return dateString;
    }

    /**
     * With nDigit 2, numbers below 10 gain one leading zero, so 7 becomes 07. Four-digit years
     * such as 2024 reach the final branch unchanged. Any other nDigit returns the plain number.
     */
    private static String padNumber(int number, int nDigit) {
        String result;
        if (nDigit == 2) {
            if (number < 10) {
                result = "0" + number;
            } else {
                result = "" + number;
            }
        } else if (nDigit == 4) {
            if (number < 10) {
                result = "000" + number;
            } else if (number < 100 && number > 10) {
                result = "00" + number;
            } else if (number < 1000 && number > 100) {
                result = "0" + number;
            } else {
                result = "" + number;
            }
        } else {
            result = "" + number;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveX = (int) ev.getX();
                if (Math.abs(touchMoveX - touchDownX) > 10) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 向后翻页最多只能翻到当前月份
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH) + 1;
        if ((e1.getX() - e2.getX()) > 20) {
            if (mYear == this.displayYear) {
                if (mMonth > (this.displayMonth + 1)) {
                    nextMonth();
                }
            } else if (mYear > this.displayYear) {
                nextMonth();
            }
            EcgLog.d("ScreenActivity", "日历年份" + displayYear + "当前年份" + mYear);
            return true;
        } else if ((e1.getX() - e2.getX()) < -20) {
            previousMonth();
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public OnCalendarClickListener getOnCalendarClickListener() {
        return onCalendarClickListener;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
    }

    public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
        return onCalendarDateChangedListener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
        this.onCalendarDateChangedListener = onCalendarDateChangedListener;
    }

    public Date getThisday() {
        return thisday;
    }

    /**
     * Only replaces the reference day; the grid changes once something calls refreshCalendar.
     */
    public void setThisday(Date thisday) {
        this.thisday = thisday;
    }

    public Map<String, Integer> getDayBgColorMap() {
        return dayBgColorMap;
    }

    /**
     * Stores the caller's map itself, so later setDayBgColor, clear or selectDate calls modify
     * that map. It is not redrawn here.
     */
    public void setDayBgColorMap(Map<String, Integer> dayBgColorMap) {
        this.dayBgColorMap = dayBgColorMap;
    }

    // 选定日期
    public void selectDate(String date) {

        // 记录两个日期
        String dates[] = date.split("-");
        int year = Integer.parseInt(dates[0]);
        int month = Integer.parseInt(dates[1]);
        int day = Integer.parseInt(dates[2]);

        if (selectedDates.size() > 1) {
            if (selectedDates.get(0).equals(date)) {
                selectedDates.remove(0);
                EcgLog.d("ScreenActivity", "remove掉 角标为0的 数据");
                // Removing the start leaves the end alone at index 0. That end then becomes the
                // new start, marked with the circle drawable only.
                clearDayBgColors();
                dayBgColorMap.put(selectedDates.get(0), R.drawable.blue_circle_shape);
                refreshCalendar();
                return;
            } else if (selectedDates.get(1).equals(date)) {
                selectedDates.remove(1);
                EcgLog.d("ScreenActivity", "remove掉 角标为一的 数据");
                clearDayBgColors();
                dayBgColorMap.put(selectedDates.get(0), R.drawable.blue_circle_shape);
                refreshCalendar();
                return;
            }
        } else if (selectedDates.size() == 1) {// 当为1的时
            if (selectedDates.get(0).equals(date)) {
                selectedDates.remove(0);
                EcgLog.d("ScreenActivity", "当长度为1remove掉 角标为0的 数据" + selectedDates.size() + "长度");
                // Removing the sole date leaves none. Clearing the backgrounds also triggers
                // another refresh, so the order of these two calls does not change the final grid.
                refreshCalendar();
                clearDayBgColors();
                return;
            }
        } else if (selectedDates.size() == 0) {
            // Starting a fresh selection removes any backgrounds left over from an earlier range.
            clearDayBgColors();

        }
        // Reaching this point with two dates means the tapped date matches neither, so the later
        // date at index 1 is dropped to make room.
        if (selectedDates.size() >= 2) {
            selectedDates.remove(1);

        }
        selectedDates.add(date);
        // 日期排序

        Collections.sort(selectedDates);
        // 补充两日期之间的日期
        if (selectedDates.size() == 2) {
            clearDayBgColors();// 清除所有背景标记
            fillRange(selectedDates);
            EcgLog.d("ScreenActivity", "判断是否进入到 背景设置方法");
        }
        EcgLog.d("ScreenActivity", "map集合" + dayBgColorMap.toString());
        EcgLog.d("ScreenActivity", "日期" + selectedDates.toString() + "长度：" + selectedDates
                .size());
        refreshCalendar();
    }// end_selectDate(String date)

    // 填充范围
    public void fillRange(List<String> dates) {
        rangeDates = new ArrayList<String>();
        String startData = dates.get(0);
        String endData = dates.get(1);
        String[] stData = startData.split("-");
        int startYear = Integer.parseInt(stData[0]);
        int startMonth = Integer.parseInt(stData[1]);
        int startDay = Integer.parseInt(stData[2]);
        String[] edData = endData.split("-");
        int endYear = Integer.parseInt(edData[0]);
        int endMonth = Integer.parseInt(edData[1]);
        int endDay = Integer.parseInt(edData[2]);
        EcgLog.d("ScreenActivity", "判断月份" + startMonth);
        // When the end year is before the start year, or in the same year the end month is before
        // the start month, no days are collected, and only the redraw happens.
        if (startYear == endYear) {// year都一样执行
            // 判断是否是同月份
            if (startMonth == endMonth) {
                while (startDay <= endDay) {
                    String endDay1;
                    // The manual zero-padding has to produce the same text as formatDate, or the
                    // painted keys would not match any cell.
                    if (startMonth < 10) {
                        if (startDay < 10) {
                            endDay1 = startYear + "-" + "0" + startMonth + "-" + "0" + startDay;
                        } else {
                            endDay1 = startYear + "-" + "0" + startMonth + "-" + startDay;
                        }
                    } else {
                        if (startDay < 10) {
                            endDay1 = startYear + "-" + startMonth + "-" + "0" + startDay;
                        } else {
                            endDay1 = startYear + "-" + startMonth + "-" + startDay;
                        }
                    }
                    rangeDates.add(endDay1);
                    startDay++;
                }
            } else {
                // 不属于同月
                if (startMonth < endMonth) { // 设置的 开始月小于第二个月
                    fillRangeWithinYear(startYear, startMonth, endMonth, startDay, endDay);
                }

            }
        } else {// 不同年执行的操作
            if (startYear < endYear) {
                fillRangeAcrossYears(startYear, startMonth, startDay, endYear, endMonth, endDay);
            }

        }
        setDayBgColors(rangeDates, R.drawable.blue_circle_shape);
    }// end_fillRange(List<String> dates)

    /**
     * The start year is filled from the start date to 31 December. Each whole year in between is
     * filled from January to December. The end year is filled month by month up to endD. For
     * example, 12-30 of one year to 01-02 two years later covers two December days, the whole
     * middle year, and two January days.
     */
    private void fillRangeAcrossYears(int startY, int startM, int startD, int endY, int endM,
                                      int endD) {
        if (endY == startY) {
            return;
        }
        // 处理开始年份
        fillRangeWithinYear(startY, startM, 12, startD, 31); // 先给第一个添加数据
        // 处理中间年份的
        for (int i = 1; i < (endY - startY); i++) {
            if ((endY - startY) != 1) { //给每一个中间年份调用 一次 fillRangeWithinYear()方法
                fillRangeWithinYear(startY + i, 1, 12, 1, 31);
            }
        }

        // 处理结束年份
        for (int i = 1; i <= endM; i++) {
            // 开始对 最后一年月份 改变
            EcgLog.i("ScreenActivity", "判断是否是年前月份");

            // daysInMonth takes the full year and a 1-based month, matching the loop index i here.
            int maxDay = daysInMonth(endY, i);

            if (i == endM) {
                for (int j = 1; j <= endD; j++) {
                    String endDate = "";
                    if (i < 10) {
                        if (j < 10) {
                            endDate = endY + "-" + "0" + i + "-" + "0" + j;
                        } else {
                            endDate = endY + "-" + "0" + i + "-" + j;
                        }
                    } else {
                        if (j < 10) {
                            endDate = endY + "-" + i + "-" + "0" + j;
                        } else {
                            endDate = endY + "-" + i + "-" + j;
                        }
                    }
                    rangeDates.add(endDate);
                }
            } else {
                // 整月加入集合
                for (int j = 1; j <= maxDay; j++) {
                    String endDate = "";
                    if (i < 10) {
                        if (j < 10) {
                            endDate = endY + "-" + "0" + i + "-" + "0" + j;
                        } else {
                            endDate = endY + "-" + "0" + i + "-" + j;
                        }
                    } else {
                        if (j < 10) {
                            endDate = endY + "-" + i + "-" + "0" + j;
                        } else {
                            endDate = endY + "-" + i + "-" + j;
                        }
                    }
                    rangeDates.add(endDate);
                }
            }

        }
    }

    /**
     * startM and endM are 1-based. The method adds startD through the end of startM, then day 1
     * through endD of endM, then every day of the months strictly between. When startM equals
     * endM, days run from startD to the month's end and endD is not used; this is how
     * fillRangeAcrossYears covers its start date through 31 December.
     */
    public void fillRangeWithinYear(int year, int startM, int endM, int startD, int endD) {
        // 同年月份不同时设置
        String endDay;
        int maxDayOfMonth = daysInMonth(year, startM);// 获取本月的天数
        int secendDay = daysInMonth(year, endM);// 获取结束月份的天数

        // 先添加开始月份的日期
        while (startD <= maxDayOfMonth) {
            if (startM < 10) {
                if (startD < 10) {
                    endDay = year + "-" + "0" + startM + "-" + "0" + startD;
                } else {
                    endDay = year + "-" + "0" + startM + "-" + startD;
                }
            } else {
                if (startD < 10) {
                    endDay = year + "-" + startM + "-" + "0" + startD;
                } else {
                    endDay = year + "-" + startM + "-" + startD;
                }
            }
            rangeDates.add(endDay);
            startD++;
        }

        // 用于月份不同时设置
        if (startM != endM) {// 用于判断 如果 相同月的两次点击
            for (int i = 1; i <= endD; i++) {
                if (endM < 10) {
                    if (i < 10) {
                        endDay = year + "-" + "0" + endM + "-" + "0" + i;
                    } else {
                        endDay = year + "-" + "0" + endM + "-" + i;
                    }
                } else {
                    if (i < 10) {
                        endDay = year + "-" + endM + "-" + "0" + i;
                    } else {
                        endDay = year + "-" + endM + "-" + i;
                    }
                }
                rangeDates.add(endDay);
            }
        }

        // 处理中间月份
        if (((endM) - startM) >= 1) {
            for (int i = startM + 1; i < endM; i++) {
                maxDayOfMonth = daysInMonth(year, i);
                for (int j = 1; j <= maxDayOfMonth; j++) {
                    // 设置中间月份的 全部赋值 不包括结尾
                    String endDate = "";
                    if (i < 10) {
                        if (j < 10) {
                            endDate = year + "-" + "0" + i + "-" + "0" + j;
                        } else {
                            endDate = year + "-" + "0" + i + "-" + j;
                        }
                    } else {
                        if (j < 10) {
                            endDate = year + "-" + i + "-" + "0" + j;
                        } else {
                            endDate = year + "-" + i + "-" + j;
                        }
                    }
                    rangeDates.add(endDate);
                }
            }
        }

    }

    // 获取当月天数
    private int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Empties selectedDates but leaves dayBgColorMap as it is, so a painted range stays visible
     * until the backgrounds are cleared.
     */
    public void clearSelection() {
        // 判断‘selectDates’长度 选择条件
        if (selectedDates.size() == 1) {
            selectedDates.remove(0);
        } else if (selectedDates.size() == 2) {
            selectedDates.remove(1);
            selectedDates.remove(0);
        }
        refreshCalendar();
    }

    /**
     * Returns the live list rather than a copy, so a caller that edits it changes the selection
     * that refreshCalendar and selectDate use.
     */
    public List<String> getdatecount() {
        return selectedDates;
    }

}
