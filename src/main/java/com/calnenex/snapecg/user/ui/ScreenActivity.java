/*
 * Filter screen where the user picks calendar dates and ticks heart-rate, rhythm and label check
 * boxes, then opens FilterHistoryActivity with the choices as comma-joined code strings. Every
 * check-box change goes through onCheckedChanged, which keeps one boolean flag per box. It makes
 * the three heart-rate boxes and the four rhythm boxes each a one-of group, while the six label
 * boxes are independent. On the confirm button, the build methods turn the flags and the
 * calendar's date list into four extras, or a toast appears when all four are empty. The title
 * bar's right button resets every box, flag and calendar mark, and a return from the result screen
 * sets this screen's own result.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ui.view.CalendarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*筛选页代码*/
public class ScreenActivity extends BaseActivity  implements CompoundButton.OnCheckedChangeListener{

    /**
     * Created when the activity is created and never advanced. onCreate reads today's year, month
     * and day from it; day clicks use these to refuse later days, and the reset uses them to
     * return the calendar to this month.
     */
    Calendar calendar = Calendar.getInstance();//日历类
    /**
     * Set in onCreate and read only in the day-click callback and in resetFilters, both of which
     * run after onCreate finishes.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Holds the last accepted day click as a dash-separated year-month-day string. The restore
     * block in setupViews reads it back in that format.
     */
    private String selectedDate = null;//选择的当前日期
    private TextView monthText;//显示当前选择的年月
    private CalendarView calendarView;//日历类

    //院前标记 药物标记 饮食标记 问题标记 心率 和节律标签  "" 代表 all
    private List<String> selectedDates = new ArrayList<>();
    /**
     * Label codes in the order pain, take medicine, not take medicine, sports, not eat, eat.
     * buildLabers emits them in that order.
     */
    private static final String laborCode0 = "0" , laborCode1 = "1", laborCode2 = "2",
            laborCode3 = "3", laborCode4 = "4", laborCode5 = "5";
    /**
     * Heart-rate codes: 0 for slow, 1 for fast, 2 for normal.
     */
    private static final String hateCode0 = "0" , hateCode1 = "1", hateCode2 = "2";
    /**
     * Rhythm codes: 0 to 3 for abnormal boxes 1 to 4.
     */
    private static final String rhythmCode0 = "0" , rhythmCode1 = "1", rhythmCode2 = "2", rhythmCode3 = "3";

    /**
     * The build methods read these flags, not the CheckBox widgets. Each flag is written only by
     * onCheckedChanged and resetFilters.
     */
    private boolean painFlag = false;
    private boolean takeMedicineFlag = false;
    private boolean notTakeMedicineFlag = false;
    private boolean sportsFlag = false;
    private boolean notEatFlag = false;
    private boolean eatFlag = false;
    private boolean slowFlag = false;
    private boolean fastFlag = false;
    private boolean normalFlag = false;
    private boolean abnormal1Flag = false;
    private boolean abnormal2Flag = false;
    private boolean abnormal3Flag = false;
    private boolean abnormal4Flag = false;

    /**
     * Package-private so the generated binder can assign these fields directly.
     */
    @Bind(R.id.cb_slow)
    CheckBox cbSlow;
    @Bind(R.id.cb_fast)
    CheckBox cbFast;
    @Bind(R.id.cb_normal)
    CheckBox cbNormal;
    @Bind(R.id.cb_abnormal_1)
    CheckBox cbAbnormal1;
    @Bind(R.id.cb_abnormal_2)
    CheckBox cbAbnormal2;
    @Bind(R.id.cb_abnormal_3)
    CheckBox cbAbnormal3;
    @Bind(R.id.cb_abnormal_4)
    CheckBox cbAbnormal4;
    @Bind(R.id.pain)
    CheckBox pain;
    @Bind(R.id.take_medicine)
    CheckBox takeMedicine;
    @Bind(R.id.not_take_medicine)
    CheckBox notTakeMedicine;
    @Bind(R.id.sports)
    CheckBox sports;
    @Bind(R.id.not_eat)
    CheckBox notEat;
    @Bind(R.id.eat)
    CheckBox eat;
    @Bind(R.id.screen_btn_ok)
    Button screenBtnOk;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and bind must come before setupViews,
        // because setupViews dereferences the bound fields at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        ButterKnife.bind(this);
        // Records the Umeng analytics event "filter" each time this screen is created.
        MobclickAgent.onEvent(activity, "filter");
        setupViews();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, the same form as the month part
        // of the calendar's date strings.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }


    protected void setupViews() {
        setTitleWithBack(R.string.screen);
        // onClick handles this button under the id operation and clears all filters.
        setRightButton(R.string.screen_clear, 0, this);

        // All thirteen check boxes report to onCheckedChanged, which keeps the flags and the
        // one-of groups.
        cbSlow.setOnCheckedChangeListener(this);
        cbFast.setOnCheckedChangeListener(this);
        cbNormal.setOnCheckedChangeListener(this);
        cbAbnormal1.setOnCheckedChangeListener(this);
        cbAbnormal2.setOnCheckedChangeListener(this);
        cbAbnormal3.setOnCheckedChangeListener(this);
        cbAbnormal4.setOnCheckedChangeListener(this);
        pain.setOnCheckedChangeListener(this);
        takeMedicine.setOnCheckedChangeListener(this);
        notTakeMedicine.setOnCheckedChangeListener(this);
        sports.setOnCheckedChangeListener(this);
        notEat.setOnCheckedChangeListener(this);
        eat.setOnCheckedChangeListener(this);
        // Routes the confirm button to onClick, where the request strings are built.
        screenBtnOk.setOnClickListener(this);

        monthText = (TextView) findViewById(R.id.popupwindow_calendar_month);
        calendarView = (CalendarView) findViewById(R.id.popupwindow_calendar);//不存在为NUill
        // The header shows the year and month joined by " - ", the same format as the date-change
        // listener uses.
        monthText.setText(calendarView.getCalendarYear() + " - " + calendarView.getCalendarMonth());//设置默认时间为当前日期

        if (selectedDate != null) {//回显选择的当前日期
            // The year is the text before the first dash. The month below is the text between the
            // first and last dash, so it parses with or without leading zeros.
            int years = Integer.parseInt(selectedDate.substring(0,
                    selectedDate.indexOf("-")));
            // This local month hides the month field for the rest of the block.
            int month = Integer.parseInt(selectedDate.substring(
                    selectedDate.indexOf("-") + 1, selectedDate.lastIndexOf("-")));

            monthText.setText(years + " - " + month);
            calendarView.setYearMonth(years,month);

            EcgLog.i("years : " + years + "month :" + month);
            calendarView.setDayBgColor(selectedDate, R.drawable.blue_circle_shape);
        }

        // 标记已选择的日期
        calendarView.markDates(selectedDates,0);

        // 添加日历点击事件
        calendarView.setOnCalendarClickListener(new CalendarView.OnCalendarClickListener() {
            @Override
            public void onDayClick(int year, int month, String dateString) {
                // 点击上个月的日期时，跳到上个月
                int clickMonth = Integer.parseInt(dateString.substring(
                        dateString.indexOf("-") + 1, dateString.lastIndexOf("-")));// 获取点击日期的月份

                String[] strings = dateString.split("-");//点击的日期

                int clickYear = Integer.parseInt(strings[0]);
                int clickMonth1 = Integer.parseInt(strings[1]);
                int clickDay = Integer.parseInt(strings[2]);

                // A clicked month one below the shown month is a previous-month cell, and the
                // calendar steps back instead of selecting. The -11 case covers the year wrap: the
                // shown month is 1 and the clicked month is 12, so 1 - 12 = -11.
                if (calendarView.getCalendarMonth() - clickMonth == 1//跨年跳转
                        || calendarView.getCalendarMonth() - clickMonth == -11) {

                    calendarView.previousMonth();
                } else if (clickMonth - calendarView.getCalendarMonth() == 1//跨年跳转
                        || clickMonth - calendarView.getCalendarMonth() == -11) {
                    // 点击下个月的日期时不做处理
                } else if (!(day < clickDay && ScreenActivity.this.month <= clickMonth1
                        && ScreenActivity.this.year <= clickYear)) {//当天的日小于点击的日且年月不晚于点击日期时不可选

                    // An accepted click selects the date, records it, circles it with the blue
                    // background, and becomes selectedDate.
                    calendarView.selectDate(dateString);
                    selectedDates.add(dateString);

                    calendarView.setDayBgColor(dateString, R.drawable.blue_circle_shape);
                    selectedDate = dateString;
                    EcgLog.d("ScreenActivity", "监听当前日期" + dateString);
                }

            }
        });//点击事件

        // 监听日历跳转操作
        calendarView.setOnCalendarDateChangedListener(new CalendarView.OnCalendarDateChangedListener() {
            @Override
            public void onDateChanged(int year, int month) {
                // Keeps the header in step when the calendar moves to another month. The list
                // returned by getdatecount is discarded here.
                monthText.setText(year + " - " + month);
                EcgLog.d("ScreenActivity", "监听当前月份" + year + "  " + month);
                calendarView.getdatecount();
            }
        });

    }




    @Override
    public void onClick(View view) {
        // The base class handles the click first, then this switch handles this screen's ids.
        super.onClick(view);
        switch (view.getId()){
            case R.id.operation: //清空筛选结果
                resetFilters();
                break;
            case R.id.screen_btn_ok: //确定按钮
                // The date range comes from the calendar's own date list at the moment of
                // confirming.
                String periodTime = buildPeriodTime(calendarView.getdatecount());
                String hates = buildHates();
                String rhythms = buildRhythms();
                String labers = buildLabers();
                // All four strings must be empty for the toast. Any single date or ticked box is
                // enough to open the result screen.
                if(isEmptyText(periodTime) && isEmptyText(hates)&&
                        isEmptyText(rhythms) && isEmptyText(labers)) {
                    showToastRes(R.string.screen_no_conditions);
                } else {
                    // Request code 10022 is matched again in onActivityResult.
                    startActivityForResult(new Intent(this, FilterHistoryActivity.class)
                                    .putExtra("periodTime" , periodTime)
                                    .putExtra("hates" , hates)
                                    .putExtra("rhythms" , rhythms)
                                    .putExtra("labers" , labers), 10022
                    );
                }
                break;
        }
    }


    /**
     * 构建筛选的日期范围的请求字符串
     * @return
     */
    private static String buildPeriodTime(List<String> Selectdates) {
        // With no dates the range is empty, and the confirm button counts it as unset.
        if (Selectdates.size()==0){
            return "";
        } else if (Selectdates.size()==1){
            // A single date becomes both start and end, with dashes removed from each. A date
            // written as year-month-day becomes one digit run, and the two runs are joined by a
            // comma.
            return Selectdates.get(0).replace("-", "") + "," + Selectdates.get(0).replace("-", "");
        } else {
            // With two or more dates, only the first two entries form the range, in list order,
            // and later entries are ignored.
            return Selectdates.get(0).replace("-", "") + "," + Selectdates.get(1).replace("-", "");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the result screen, whatever its result code, gives this screen result
        // code 10022. The screen itself stays open.
        if (requestCode == 10022) {
            setResult(10022);
        }
    }

    /**
     * 清空筛选项
     */
    private void resetFilters() {
        // Each setChecked(false) that changes a box also calls onCheckedChanged with false. The
        // explicit flag resets below still run and cover boxes whose state did not change.
        cbSlow.setChecked(false);
        cbFast.setChecked(false);
        cbNormal.setChecked(false);
        cbAbnormal1.setChecked(false);
        cbAbnormal2.setChecked(false);
        cbAbnormal3.setChecked(false);
        cbAbnormal4.setChecked(false);
        pain.setChecked(false);
        sports.setChecked(false);
        eat.setChecked(false);
        notEat.setChecked(false);
        notTakeMedicine.setChecked(false);
        takeMedicine.setChecked(false);

        // 取消选择的日期，去除标记
        calendarView.clearSelection();
        calendarView.clearMarks();
        calendarView.clearDayBgColors();
        calendarView.clearAll();
        calendarView.setYearMonth(year, month);
        monthText.setText(calendarView.getCalendarYear() + " - " + calendarView.getCalendarMonth());
        painFlag = false;
        takeMedicineFlag = false;
        notTakeMedicineFlag = false;
        sportsFlag = false;
        notEatFlag = false;
        eatFlag = false;
        slowFlag = false;
        fastFlag = false;
        normalFlag = false;
        abnormal1Flag = false;
        abnormal2Flag = false;
        abnormal3Flag = false;
        abnormal4Flag = false;
    }

    /**
     * 构建筛选的心率范围的请求字符串
     * @return
     */
    public String buildHates() {
        // Appends the code and a comma for each set flag in slow, fast, normal order, then drops
        // the trailing comma. Because onCheckedChanged keeps at most one heart-rate flag set, the
        // result is "" or one code, for example "1" when only fast is ticked.
        String haters = "";
        if (slowFlag) {
            haters += hateCode0 + ",";
        }
        if (fastFlag) {
            haters += hateCode1 + ",";
        }
        if (normalFlag) {
            haters += hateCode2 + ",";
        }
        if (!"".equals(haters)) {
            haters = haters.substring(0, haters.length() - 1);
        }
        return haters;
    }

    /**
     * 构建筛选的节律范围的请求字符串
     * @return
     */
    public String buildRhythms() {
        // Same pattern as buildHates for the four rhythm flags. The one-of grouping means the
        // result is "" or a single code from 0 to 3.
        String rhythm = "";
        if (abnormal1Flag) {
            rhythm += rhythmCode0 + ",";
        }
        if (abnormal2Flag) {
            rhythm += rhythmCode1 + ",";
        }
        if (abnormal3Flag) {
            rhythm += rhythmCode2 + ",";
        }
        if (abnormal4Flag) {
            rhythm += rhythmCode3 + ",";
        }
        if (!"".equals(rhythm)) {
            rhythm = rhythm.substring(0, rhythm.length() - 1);
        }
        return rhythm;
    }

    /**
     * 构建筛选的标签范围的请求字符串
     * @return
     */
    public String buildLabers() {
        // Label flags are independent, so several codes can appear. With pain and sports ticked,
        // the text builds up as "0,3," and is returned as "0,3".
        String labers = "";
        if (painFlag) {
            labers += laborCode0 + ",";
        }
        if (takeMedicineFlag) {
            labers += laborCode1 + ",";
        }
        if (notTakeMedicineFlag) {
            labers += laborCode2 + ",";
        }
        if (sportsFlag) {
            labers += laborCode3 + ",";
        }
        if (notEatFlag) {
            labers += laborCode4 + ",";
        }
        if (eatFlag) {
            labers += laborCode5 + ",";
        }
        if (!"".equals(labers)) {
            labers = labers.substring(0, labers.length() - 1);
        }
        return labers;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        switch (compoundButton.getId()) {
            case R.id.cb_slow:
                if (b) {
                    cbNormal.setChecked(false);
                    cbFast.setChecked(false);
                    fastFlag = false;
                    normalFlag = false;
                }
                slowFlag = b;
                break;
            case R.id.cb_fast:
                if (b) {
                    cbNormal.setChecked(false);
                    cbSlow.setChecked(false);
                    slowFlag = false;
                    normalFlag = false;
                }
                fastFlag = b;
                break;
            case R.id.cb_normal:
                if (b) {
                    cbFast.setChecked(false);
                    cbSlow.setChecked(false);
                    slowFlag = false;
                    fastFlag = false;
                }
                normalFlag = b;
                break;
            case R.id.cb_abnormal_1:
                if (b) {
                    cbAbnormal2.setChecked(false);
                    cbAbnormal3.setChecked(false);
                    cbAbnormal4.setChecked(false);
                    abnormal2Flag = false;
                    abnormal3Flag = false;
                    abnormal4Flag = false;
                }
                abnormal1Flag = b;
                break;
            case R.id.cb_abnormal_2:
                if (b) {
                    cbAbnormal1.setChecked(false);
                    cbAbnormal3.setChecked(false);
                    cbAbnormal4.setChecked(false);
                    abnormal1Flag = false;
                    abnormal3Flag = false;
                    abnormal4Flag = false;
                }
                abnormal2Flag = b;
                break;
            case R.id.cb_abnormal_3:
                if (b) {
                    cbAbnormal2.setChecked(false);
                    cbAbnormal1.setChecked(false);
                    cbAbnormal4.setChecked(false);
                    abnormal1Flag = false;
                    abnormal2Flag = false;
                    abnormal4Flag = false;
                }
                abnormal3Flag = b;
                break;
            case R.id.cb_abnormal_4:
                if (b) {
                    cbAbnormal2.setChecked(false);
                    cbAbnormal3.setChecked(false);
                    cbAbnormal1.setChecked(false);
                    abnormal1Flag = false;
                    abnormal2Flag = false;
                    abnormal3Flag = false;
                }
                abnormal4Flag = b;
                break;
            case R.id.pain:
                painFlag = b;
                break;
            case R.id.take_medicine:
                takeMedicineFlag = b;
                break;
            case R.id.not_take_medicine:
                notTakeMedicineFlag = b;
                break;
            case R.id.sports:
                sportsFlag = b;
                break;
            case R.id.not_eat:
                notEatFlag = b;
                break;
            case R.id.eat:
                eatFlag = b;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound fields through the generated binder after the base class's destroy
        // handling.
        ButterKnife.unbind(this);
    }
}
