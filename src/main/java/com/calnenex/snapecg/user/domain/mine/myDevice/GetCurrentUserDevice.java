package com.calnenex.snapecg.user.domain.mine.myDevice;

import java.util.ArrayList;

public class GetCurrentUserDevice {
    public ArrayList<ServiceCard> cards;
    public String device_sn = ""; //设备SN号
    public String active_amount = ""; //设备激活数

    /**
     * This is a non-static inner class, so building one directly needs an outer instance.
     */
    public class ServiceCard {
        public String servicecard_id = "";  //服务卡ID
        public String name = ""; //服务卡名称
        public String amount = "0"; //服务卡未使用余量
        public String price = "0"; // 服务卡价格
        /**
         * The state is a string code: -1 deleted, 0 claimed, 1 activated, 2 expired.
         */
        public String card_state = "0"; // 服务卡状态 -1已删除 0领用 1激活 2过期
        public String active_period = "";  //服务卡能够被使用的周期(过了就不能再使用了)
        public String create_time = "";    //服务卡产生时间
        public String currency_code = "CNY";  //币种
    }

}
