package com.calnenex.snapecg.user.domain.measure.mainActivity;

public class GetReportCount {

    /**
     * Starts as "0", so a response without count still gives a parseable zero.
     */
    public String count="0";//未查看报告数量（type为3 没有发某一设备 count为0）
}
