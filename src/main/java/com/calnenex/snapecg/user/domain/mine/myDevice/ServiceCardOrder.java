/*
 * Pairs a user's service card ID with the device serial it binds to.
 */
package com.calnenex.snapecg.user.domain.mine.myDevice;

public class ServiceCardOrder {
    public String servicecard_id;//用户服务卡ID
    public String device_sn;//绑定设备SN

}
