/*
 * Holds a device serial number and its activation count, both as strings.
 */
package com.calnenex.snapecg.user.domain.measure.mainActivity;

public class GetUserDevice {
   public String device_sn;//设备SN号
   public String active_amount;//设备激活数

}
