/*
 * Holds a device's card amount, validity and service cards. Every string field has a non-null
 * default, while the cards list has none and stays null until it is assigned.
 */
package com.calnenex.snapecg.user.domain.mine.myDevice;

import java.util.ArrayList;

public class GetDeviceCard {
    public String device_sn = "";
    public String card_amount = "";  //卡值
    public String valid = "0";  //有效期
    public ArrayList<ServiceCard> cards;

    public class ServiceCard {
        public String card_type = "1"; //服务卡类型
        public String pay_time = ""; //支付时间
        public String active_amount = "0";  //激活数
        public String expire_time = "";   //过期时间
        public String available = "1";   //是否可以使用
    }

}
