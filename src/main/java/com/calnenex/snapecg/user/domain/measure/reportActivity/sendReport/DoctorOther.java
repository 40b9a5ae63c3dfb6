/*
 * Describes one fixed-price report service option: its name, description, fee, currency symbol,
 * and limits on reply time and report length.
 */
package com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport;

public class DoctorOther {

    public String service_type_id;//组合的一个ID
    public String service_type_name;//该报告服务类别（如普通测量服务、发送常规心电测量数据、首次收费会诊）
    public String service_type_desc;//该报告服务描述（如字数）
    public String service_price;//该报告服务的费用（这里并未区分普通版与加急版）
    public String reply_time_limit;//报告服务回复时限
    public String report_length_limit;//报告服务回复的字数
    public String currency_symbol;//货币符号

}
