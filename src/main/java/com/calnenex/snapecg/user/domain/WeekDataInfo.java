/*
 * Holds one week's summary values, all as strings, alongside the code, data, message and flag
 * fields inherited from RequestBack. One object therefore carries both the request result fields
 * and the summary.
 */
package com.calnenex.snapecg.user.domain;

public class WeekDataInfo extends RequestBack {
    /**
     * Every field defaults to an empty string, not "0" as in Record's averageHeartRate and
     * normalRange, so any numeric parsing must handle "".
     */
    private String weekCountId = "";
    private String userId = "";
    private String averageHeartRate = "";
    /**
     * These two fields start with a capital letter. Their setters assign them without this.
     * because the parameter names differ only in case.
     */
    private String MaxAbnormalRhythm = "";
    private String MinAbnormalRhythm = "";
    private String week = "";
    private String day = "";
    private String updateTime = "";
    private String normalRange = "";

    public String getWeekCountId() {
        return weekCountId;
    }

    public void setWeekCountId(String weekCountId) {
        this.weekCountId = weekCountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(String averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public String getMaxAbnormalRhythm() {
        return MaxAbnormalRhythm;
    }

    public void setMaxAbnormalRhythm(String maxAbnormalRhythm) {
        MaxAbnormalRhythm = maxAbnormalRhythm;
    }

    public String getMinAbnormalRhythm() {
        return MinAbnormalRhythm;
    }

    public void setMinAbnormalRhythm(String minAbnormalRhythm) {
        MinAbnormalRhythm = minAbnormalRhythm;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getNormalRange() {
        return normalRange;
    }

    public void setNormalRange(String normalRange) {
        this.normalRange = normalRange;
    }

    /**
     * Prints the summary fields only; userId and the inherited code, data, msg and flag are left
     * out.
     */
    @Override
    public String toString() {
        return "WeekDataInfo{" +
                "weekCountId='" + weekCountId + '\'' +
                ", averageHeartRate='" + averageHeartRate + '\'' +
                ", MaxAbnormalRhythm='" + MaxAbnormalRhythm + '\'' +
                ", MinAbnormalRhythm='" + MinAbnormalRhythm + '\'' +
                ", week='" + week + '\'' +
                ", day='" + day + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", normalRange='" + normalRange + '\'' +
                '}';
    }


}
