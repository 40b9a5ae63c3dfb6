/*
 * Groups three lists of report recipients: doctors, platforms and third-party organizations.
 */
package com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport;

import java.util.ArrayList;

public class SendReportList {
    public ArrayList<DoctorInfo> doctor_list;
    public  ArrayList<PlatInfo> plat_list;
    public ArrayList<ThirdInfo> third_list;//第三方机构
}
