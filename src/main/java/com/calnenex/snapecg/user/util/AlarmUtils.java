/*
 * Converts alarm repeat settings between a boolean array indexed 0 to 6 (Sunday first, matching
 * Calendar.DAY_OF_WEEK minus one), a "0"/"1" string, day-number lists and display text, and
 * registers alarms with AlarmManager. registerAlarms reads each alarm's stored bit string through
 * parseBitString, picks the first trigger through getNextAlarmTime and builds the broadcasts
 * through createPendingIntent, so the string written by toBitString is what drives scheduling.
 * computeRemainingTimes builds comma-separated "days,hours,minutes" or "hours,minutes" entries on
 * top of formatTimeLeft, and describeTimeLeft turns that list into text. All text comes from
 * string resources of the application context.
 */
package com.calnenex.snapecg.user.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.domain.AlarmInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AlarmUtils {

    /**
     * 闹钟重复天数转换为星期列表（0 表示不重复，8 表示每天）
     */
    public static List<Integer> toDayList(boolean[] days) {
        // Each set index i becomes day number i + 1, the Calendar.DAY_OF_WEEK value, so Sunday and
        // Wednesday set give [1, 4].
        List<Integer> mtestTimes=new ArrayList<Integer>();
        int count=0;
        for(int i=0;i<days.length;i++){
            if(days[i]){
                count++;
                if(i==1){
                    mtestTimes.add(2);
                }
                if(i==2){
                    mtestTimes.add(3);
                }
                if(i==3){
                    mtestTimes.add(4);
                }
                if(i==4){
                    mtestTimes.add(5);
                }
                if(i==5){
                    mtestTimes.add(6);
                }
                if(i==6){
                    mtestTimes.add(7);
                }
                if(i==0){
                    mtestTimes.add(1);
                }
            }
        }
        // No day set gives the single marker 0, and all seven set gives the seven day numbers
        // followed by 8, so callers must treat 0 and 8 as markers, not days; count also includes
        // entries past index 6, which add no number.
        if(count==0){
            mtestTimes.add(0);
        }else if(count==7){
            mtestTimes.add(8);
        }
        return mtestTimes;
    }
    /**
     * 闹钟重复天数转换为字符串
     */
    public static String describeRepeat(boolean[] days) {
        // Day names are appended in array order, Sunday first, each followed by a space, so a
        // custom selection keeps a trailing space.
        StringBuilder allDays = new StringBuilder();
        int count=0;
        for(int i=0;i<days.length;i++){
            if(days[i]){
                count++;
                if(i==1){
                    allDays.append(EcgApplication.getAppContext().getString(R.string.repeat_mon) + " ");
                }
                if(i==2){
                    allDays.append(EcgApplication.getAppContext().getString(R.string.repeat_Tuesday) + " ");
                }
                if(i==3){
                    allDays.append(EcgApplication.getAppContext().getString(R.string.repeat_Wednesday) + " ");
                }
                if(i==4){
                    allDays.append(EcgApplication.getAppContext().getString(R.string.repeat_Thursday) + " ");
                }
                if(i==5){
                    allDays.append(EcgApplication.getAppContext().getString(R.string.repeat_Friday) + " ");
                }
                if(i==6){
                    allDays.append(EcgApplication.getAppContext().getString(R.string.repeat_saturday) + " ");
                }
                if(i==0){
                    allDays.append(EcgApplication.getAppContext().getString(R.string.repeat_snuday) + " ");
                }
            }
        }
        String AllDay=allDays.toString();

        // Summary texts replace the list when no day is set, when all seven are set, or when
        // Monday to Friday are all set; the last also matches a six-day selection that adds
        // Saturday or Sunday. Reading days[1] to days[5] needs at least six entries whenever one
        // to six days are set.
        if (count == 0) {
            AllDay = EcgApplication.getAppContext().getString(R.string.repeat_not_repeat);
        } else if (count == 7) {
            AllDay = EcgApplication.getAppContext().getString(R.string.repeat_every_day);
        } else if (days[1] && days[2] && days[3] && days[4]&&days[5]) {
            AllDay = EcgApplication.getAppContext().getString(R.string.repeat_work_day);
        }
        return AllDay;
    }
    /**
     * 闹钟重复天数转换为 0/1 字符串
     */
    public static String toBitString(boolean[] days) {
         // One character per entry in array order, so Monday and Friday alone give "0100010";
         // parseBitString reverses this.
         StringBuffer  bitString=new  StringBuffer();
        for(int i=0;i<days.length;i++){
            if(days[i]){
                bitString.append("1");
            }else {
                bitString.append("0");
            }
        }
        return bitString.toString();
    }
    /**
     * 0/1 字符串转换为闹钟重复天数
     */
    public static boolean[] parseBitString(String bitString) {

        // Length follows the string, and any character other than '1' reads as false, so "0x1"
        // gives {false, false, true}.
        boolean[] schedule = new boolean[bitString.length()];


        char[] chars = bitString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
                if(chars[i]=='1'){
                    schedule [i]= true;
                }else {
                    schedule [i]= false;
                }
        }

        return schedule;
    }
    //int 转string 时间格式 xxxx-xx-xx
    public static String formatDate(int hmacId) {
        // The decimal digits are split 4-2-2 with dashes; fewer than eight digits throw
        // StringIndexOutOfBoundsException and digits past the eighth are dropped.
        StringBuffer	stringbuff=new StringBuffer();
          String hmacId1=hmacId+"";
        stringbuff.append(hmacId1.substring(0,4)+"-");
        stringbuff.append(hmacId1.substring(4,6)+"-");
        stringbuff.append(hmacId1.substring(6,8));
        return stringbuff.toString();
    }

    //  排列闹钟 //将 响铃的闹钟 打开（提交闹钟）
    public static void scheduleAlarms(List<AlarmInfo> alarmlist) {
        //启用闹钟
        registerAlarms(alarmlist);
    }

    /**
     * For each alarm whose ring flag is set, registers a one-shot alarm when no day is set, a
     * daily repeat when all seven are set, or otherwise one weekly repeat per selected day.
     * Request codes come from the list position i, so the PendingIntents depend on where the alarm
     * sits in the list. Alarms with the flag off are skipped, and nothing here cancels what was
     * registered for them before.
     */
    private static void registerAlarms(List<AlarmInfo> alarms) {
        //安排闹钟，
        AlarmManager alarmManager = (AlarmManager) EcgApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).isRingBell()) {
                List<Integer> calendarDay = new ArrayList<>();
                AlarmInfo nextAlarm = alarms.get(i);
                EcgLog.i("Alarm 开始 创建闹钟 方法");
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), the same numbering
                // calendarDay gets through j + 1.
                int nowDay = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
                String alarmDays = nextAlarm.getDays();
                boolean[] days = parseBitString(alarmDays);
                EcgLog.i("Alarm   repeat  : " + alarmDays);
                EcgLog.i("Alarm  " + Arrays.toString(days));
                // For one-shot and daily alarms this is the first trigger: the stored time if it
                // is still ahead, otherwise one day later.
                long runtime = getNextAlarmTime(nextAlarm);
                EcgLog.i("Alarm  距离第一次闹钟时间 ：" + runtime);

                int count = 0;
                for (int j = 0; j < days.length; j++) {
                    if (days[j]) {
                        count++;
                        calendarDay.add(j + 1);
                    }
                }
                EcgLog.i("Alarm  " + count);
                //开启响铃一次
                if (count == 0) {
                    EcgLog.i("Alarm  进入响铃一次 方法" + nowDay);
                    // Request code 806 + i * 10 with day 0; set replaces any alarm already
                    // registered under an equal PendingIntent.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, runtime, AlarmUtils.createPendingIntent(806 + i * 10, 0, nextAlarm));

                } else if (count == 7) {
                    //每天响铃
                    EcgLog.i("Alarm 进入 每天响铃 方法" + nowDay);
                    // 86,400,000 ms is one day; the request code is 807 + i * 10 with day 0.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, runtime, 86400000L, AlarmUtils.createPendingIntent(807 + i * 10, 0, nextAlarm));

                } else {
                    //自定义
                    EcgLog.i("Alarm 进入 自定义 方法");
                    // base is the stored time, not runtime, so each weekday's first trigger is
                    // offset from it by whole days.
                    long base = nextAlarm.getsettingalarmTime();
                    //将数据处理后 交给  alarm  通知系统 哪天 闹钟
                    for (int j = 0; j < calendarDay.size(); j++) {
                        // Each selected day gets its own weekly alarm (604800000 ms is 7 days),
                        // told apart by the day passed with request code 808 + i * 10.
                        int  day = calendarDay.get(j);
                         if(nowDay==day){
                             // Same weekday as today: runtime equals base only when the stored
                             // time is still ahead, so the first trigger is base then, otherwise
                             // base plus one week.
                             alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,runtime == base ? base : base + 604800000L,604800000L, AlarmUtils.createPendingIntent(808 + i * 10, day, nextAlarm));
                         }else if(nowDay<day) {
                             // Later this week: shift by the day gap. nowDay 2 and day 5 give
                             // the set time plus 3 × 86,400,000 ms.
                             alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, base + (day - nowDay) * 1000 * 3600 * 24L, 604800000L, AlarmUtils.createPendingIntent(808 + i * 10, day, nextAlarm));
                         }else  if(nowDay>day){
                             // Earlier in the week: wrap into next week, so nowDay 6 (Friday) and
                             // day 2 (Monday) give base plus (7 - 6 + 2) = 3 days.
                             alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,base+(7-nowDay+day)*1000*3600*24L,604800000L, AlarmUtils.createPendingIntent(808 + i * 10, day, nextAlarm));
                         }
                    }
                }
            }
        }
    }


    /**
     * 获取首次响铃时间 数据
     * @param alarm
     * @return
     */
    public static long getNextAlarmTime(AlarmInfo alarm){
        // Exactly one day is added when the stored time is not ahead, so a stored 07:00 with now
        // 09:00 gives 07:00 tomorrow; a stored time more than a day old still yields a past
        // instant, which AlarmManager fires at once.
        long  timeNow =System.currentTimeMillis();
        if(alarm.getsettingalarmTime() >timeNow){
            return alarm.getsettingalarmTime();
        }else {
             return  alarm.getsettingalarmTime()+24*1000*3600L;
        }
    }

    /**
     * Action of every alarm broadcast; the receiver must be registered for this exact string.
     */
    public static final String ACTION_ALARM = "com.calnenex.snapecg.user.ACTION_ALARM";

    /**
     * Broadcast fired by AlarmManager for one alarm; reqcode carries the alarm's list index times
     * ten and each day gets its own request code (reqcode + day), so the alarms of different list
     * entries or days do not replace one another.
     */
    public static PendingIntent createPendingIntent(int reqcode, int day, AlarmInfo alarm) {
        Context context = EcgApplication.getAppContext();
        Intent intent = new Intent(ACTION_ALARM);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        // "day" is 0 for one-shot and daily alarms and the weekday number 1 to 7 for weekly ones,
        // and "days" carries the bit string.
        intent.putExtra("day", day);
        intent.putExtra("days", alarm.getDays());
        // PendingIntent identity depends on the request code and the intent's action and package,
        // not its extras, so an equal code returns the existing PendingIntent and
        // FLAG_UPDATE_CURRENT overwrites its extras; FLAG_IMMUTABLE keeps other holders from
        // filling in the intent.
        return PendingIntent.getBroadcast(context, reqcode + day, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }



    //int 转为boolean
    public static boolean isValueOne(int value) {
        // Only exactly 1 maps to true; 0, 2 or -1 map to false.
        return value == 1;
    }

    //计算距离现在的时间 //返回值为 距离 现在 时 分
    public static String describeTimeUntil(int hour, int min) {
        // Only local hour and minute are used and the date is ignored, so the result is never more
        // than 24 hours ahead.
        Time now = new Time();
        now.setToNow();
        int hournow = now.hour;
        int minnow = now.minute;
        int hour1 = hour - hournow;
        int min1 = min - minnow;
        //  正数   说明现在 时间 小于 预定运动时间
        if (min1 >= 0) {
            if (hour1 >= 0) {
                if (hour1 == 0 && min1 == 0) {
                    return 24 + EcgApplication.getAppContext().getString(R.string.hour) + 0 + EcgApplication.getAppContext().getString(R.string.after_minutes_doing);
                } else {
                    return hour1 + EcgApplication.getAppContext().getString(R.string.hour) + min1 + EcgApplication.getAppContext().getString(R.string.after_minutes_doing);
                }
            }//小时为正的话 。。说明 同一天
            // 否则不是同一天
            else {
                // Minutes not behind but the hour is: wrap a day, so now 22:10 and target 07:30
                // give 24 - 15 = 9 hours 20 minutes.
                return 24 + hour1 + EcgApplication.getAppContext().getString(R.string.hour) + min1 + EcgApplication.getAppContext().getString(R.string.after_minutes_doing);
            }
        } else if (min1 < 0) {
            // Minutes behind: borrow an hour, so now 10:50 and target 11:20 give 0 hours 30
            // minutes.
            if (hour1 > 0) {
                hour1 = hour1 - 1;
                min1 = min1 + 60;
                return hour1 + EcgApplication.getAppContext().getString(R.string.hour) + min1 + EcgApplication.getAppContext().getString(R.string.after_minutes_doing);
            } else {
                // Hour not ahead and minutes behind: wrap a day and borrow, so now 22:30 and
                // target 07:10 give 24 - 15 - 1 = 8 hours 40 minutes, and now 10:50 with target
                // 10:20 gives 23 hours 30 minutes.
                hour1 = 24 + hour1 - 1;
                min1 = min1 + 60;
                return hour1 + EcgApplication.getAppContext().getString(R.string.hour) + min1 + EcgApplication.getAppContext().getString(R.string.after_minutes_doing);
            }
        }
        return null;

    }


    /**
     * @param parametralist 次数与时分合集
     *  查看什么时间段
     *describeTimeLeft　查看多少天多少时多少分
     */
    private static String[] split;
    /**
     * Expects the strings from computeRemainingTimes. It returns at the first entry with two
     * fields (a time later today) and drops a zero hour, so "0,25" reads as 25 minutes; otherwise
     * it reports the smallest day count. split is a static field shared by every call. An empty
     * list throws IndexOutOfBoundsException at countkeep.get(0), and a non-String entry makes the
     * cast throw ClassCastException.
     */
    public static String describeTimeLeft(List parametralist) {
        List<Integer> countkeep=new ArrayList<>();
        for (int i = 0; i < parametralist.size(); i++) {
            String parametra = (String) parametralist.get(i);
            split = parametra.split(",");
            if (split.length==2) {
                if (split[0].equals("0")) {
                    return split[1] + EcgApplication.getAppContext().getString(R.string.after_minutes_doing);
                } else {
                    return split[0] + EcgApplication.getAppContext().getString(R.string.hour) + split[1] + EcgApplication.getAppContext().getString(R.string.after_minutes_doing);
                }
            }
            // Sorting keeps the least day count at index 0, so "3,12,0" and "1,12,0" give 1 day.
            countkeep.add(Integer.parseInt(split[0]));
            Collections.sort(countkeep);
            }
            // split still holds the last entry's fields here, so the hours and minutes come from
            // that entry, not from the one with the least day count.
            return countkeep.get(0) + EcgApplication.getAppContext().getString(R.string.day) + split[1] + EcgApplication.getAppContext().getString(R.string.hour) + split[2] + EcgApplication.getAppContext().getString(R.string.after_minutes_doing);
    }

    /**
     *
     * @param days   是否重复数组
     * @param hour   定的闹钟 时
     * @param min     定的 闹钟 分
     * @return   List 列表  (次数为 索引，)
     */
    public static List computeRemainingTimes(boolean[] days, int hour, int min) {
        // One entry per selected day, Sunday first: "hours,minutes" when that day is today and the
        // time is later today, otherwise "days,hours,minutes", where hours and minutes come from
        // formatTimeLeft and wrap past midnight.
        List<String> timeKeep =new ArrayList<>();
        List<Integer> calendarDay = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int nowweek = calendar.get(calendar.DAY_OF_WEEK);
        int nowhour = calendar.get(calendar.HOUR_OF_DAY);
        int nowmin = calendar.get(calendar.MINUTE);

        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                // Day numbers follow Calendar.DAY_OF_WEEK, from Sunday 1 to Saturday 7.
                calendarDay.add(i + 1);
            }
        }

        for (int j = 0; j < calendarDay.size(); j++) {
            int day = calendarDay.get(j);
            if (nowweek == day) {
                if (nowhour <= hour) {
                    // Same hour but the minute has passed: the next occurrence is almost a week
                    // away, so now 10:50 and target 10:20 give "6,23,30".
                    if (nowhour == hour && nowmin > min) {
                        timeKeep.add(6 + "," + formatTimeLeft(hour, min));
                    } else if (nowhour == hour && nowmin == min) {
                        // A target of exactly now counts as a full week, "7,0,0".
                        timeKeep.add("7"+","+"0"+","+"0");
                    } else {
                        timeKeep.add(formatTimeLeft(hour, min));
                    }
                } else {
                    // The hour has passed today; since day equals nowweek this is 6 days plus the
                    // wrapped hours, so now Friday 20:00 and target 08:00 give "6,12,0".
                    timeKeep.add((7 - nowweek + day - 1) + "," + formatTimeLeft(hour, min));
                }
            } else if (nowweek < day) {
                if (nowhour <= hour) {
                    // Later weekday with the hour not yet passed: plain day difference, so now
                    // Tuesday (3) 08:00 and target Thursday (5) 20:00 give "2,12,0".
                    timeKeep.add((day - nowweek) + "," + formatTimeLeft(hour, min));
                } else {
                    // The hour has passed and formatTimeLeft already adds the wrapped hours, so
                    // one day less: now Tuesday 20:00 and target Thursday 08:00 give "1,12,0", 36
                    // hours.
                    timeKeep.add((day - nowweek - 1) + "," + formatTimeLeft(hour, min));
                }
            } else if (nowweek > day) {
                if (nowhour < hour) {
                    // Earlier weekday: wrap into next week, so now Friday (6) 08:00 and target
                    // Monday (2) 20:00 give 7 - 6 + 2 = 3 days, "3,12,0".
                    timeKeep.add((7 - nowweek + day) + "," + formatTimeLeft(hour, min));
                } else {
                    timeKeep.add((7 - nowweek + day - 1) + "," + formatTimeLeft(hour, min));
                }
            }
        }
        return  timeKeep;
    }

    //hour,min
    public static String formatTimeLeft(int hour, int min) {
        // Same arithmetic as describeTimeUntil but returns "hours,minutes", and the same minute
        // gives "0,0" instead of 24 hours; now 22:30 and target 07:10 give "8,40".
        Calendar calendar = Calendar.getInstance();
        calendar.get(calendar.DAY_OF_WEEK);
        int hournow = calendar.get(calendar.HOUR_OF_DAY);
        int minnow = calendar.get(calendar.MINUTE);
        int hour1 = hour - hournow;
        int min1 = min - minnow;
        if (min1 >= 0) {
            if (hour1 >= 0) {
                return hour1 + "," + min1;
            } else {
                hour1 = 24 + hour1;
                return hour1 + "," + min1;
            }
        } else if (min1 < 0) {
            if (hour1 > 0) {
                hour1 = hour1 - 1;
                min1 = min1 + 60;
                return hour1 + "," + min1;
            } else {
                hour1 = 24 + hour1 - 1;
                min1 = min1 + 60;
                return hour1 + "," + min1;
            }
        }
        return null;
    }

    /**
     * Inverse of isValueOne for 0 and 1.
     */
    public static int booleanToInt(boolean on) {
        return on ? 1 : 0;
    }


    //转为24小时制  制 数字为0时 为12小时制上午
    public static int toTwentyFourHour(int ampm, int hour) {
        // Any ampm other than 0 adds 12, so (1, 3) gives 15; with 0 the hour is returned
        // unchanged.
        if (ampm == 0) {
            return hour;
        } else {
            return hour+ 12;
        }
    }

}
