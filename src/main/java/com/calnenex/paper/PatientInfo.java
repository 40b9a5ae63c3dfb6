package com.calnenex.paper;

/**
 * Patient details printed in the header of a report (BaseReportLayout.addPatientInfo).
 */
public class PatientInfo {
    public String title;
    public String id;
    public String name;
    public String sex;
    public String age;
    /**
     * Unlike the string fields, this is an int and stays 0 when never set.
     */
    public int heartRate;
}
