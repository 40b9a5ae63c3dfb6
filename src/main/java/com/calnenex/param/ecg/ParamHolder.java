/*
 * Holds a single public, mutable short field that starts at 501.
 */
package com.calnenex.param.ecg;

public class ParamHolder {
	public short defaultValue=501;

}
