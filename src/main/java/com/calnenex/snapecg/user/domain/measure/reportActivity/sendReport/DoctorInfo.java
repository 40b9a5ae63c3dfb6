/*
 * Adds to the base doctor record a service ID, a fee description, a default fee and a list of
 * fixed-price options for this doctor.
 */
package com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport;

import com.calnenex.snapecg.user.domain.BaseDoctor;

import java.util.ArrayList;

public class DoctorInfo extends BaseDoctor {

    public String service_type_id;//组合的一个ID
    public String doctor_price_desc;//医生服务费描述
    public String doctor_default_price;//服务费默认值
    public ArrayList<DoctorOther> doctor_other_price;//固定价格的描述和服务费
    public String prompt_msg;//服务说明
    public String currency_symbol;//货币符号

}
