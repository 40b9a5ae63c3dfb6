package com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport;

/**
 * Prices are strings; the currency symbol comes with them rather than being fixed.
 */
public class PlatInfo {
    public String plat_name;//平台名称
   public String plat_id;//精心解读平台ID
    public String plat_image;//精心解读平台图片
  public String plat_default_price;//精心解读平台默认值
    public String   plat_price_desc;//精心解读平台描述
    public  String prompt_msg;//服务说明
    public String currency_symbol;//货币符号
}
