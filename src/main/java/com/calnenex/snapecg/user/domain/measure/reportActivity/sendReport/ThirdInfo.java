package com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport;

public class ThirdInfo {
    public String plat_id;//精心解读平台ID
    public String plat_name;//精心解读平台名称
    public String plat_image;//精心解读平台图片
    /**
     * Holds the platform ID in this field even though it is named doctor_id.
     */
    public String doctor_id;//精心解读平台ID(对应plat_id)
    public String plat_price_desc;//精心解读平台描述
    public String plat_default_price;//精心解读平台默认值
    public String currency_symbol;//货币符号
    public String prompt_msg;//服务说明
}
