/*
 * Generic order request with a type, a price, a payment method and an order_info of the caller's
 * type T.
 */
package com.calnenex.snapecg.user.domain;

public class OrderBean<T> {

	public String order_type = "";
	public float order_price;
	public String pay_type = "";
	public T order_info;

}
