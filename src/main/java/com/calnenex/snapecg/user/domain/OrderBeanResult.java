/*
 * Public String fields that hold a payment result: ids, nonce, timestamp, package value, signature
 * and pay_info.
 */
package com.calnenex.snapecg.user.domain;

/**
 * 支付结果
 */
public class OrderBeanResult {

	public String partner_id;
	public String prepay_id;
	public String app_id;
	public String mch_id;
	public String noncestr;
	public String timestamp;
	public String package_value;
	public String sign;
	public String pay_info;

}
