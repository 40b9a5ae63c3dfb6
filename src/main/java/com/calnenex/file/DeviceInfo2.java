/*
 * Defines the keys T01 to T07 for device information fields and pairs each key with a display
 * label. The static block fills labels from ENTRIES once when the class loads. getLabel looks a
 * key up and returns null for any key not in the table.
 */
package com.calnenex.file;

import java.util.HashMap;

/**
 * 设备信息---升级版
 * */
public class DeviceInfo2 {
	/** 制造商---T01*/
	public static final String KEY_MANUFACTURER = "T01";
	/** 型号---T02*/
	public static final String KEY_MODEL = "T02";
	/**
	 * Key for the operating system name.
	 */
	public static final String KEY_OS = "T03";
	/** 操作系统版本号---T04*/
	public static final String KEY_OS_VERSION = "T04";
	/**
	 * Key for the client type.
	 */
	public static final String KEY_CLIENT_TYPE = "T05";
	/** 客户端版本号--T06*/
	public static final String KEY_CLIENT_VERSION = "T06";
	/** ECG_LIB---T07*/
	public static final String KEY_LIB = "T07";
	
	static final String[][] ENTRIES = {
		{KEY_MANUFACTURER,"制造商"},
		{KEY_MODEL,"型号"},
		{KEY_OS,"操作系统"},
		{KEY_OS_VERSION,"操作系统版本号"},
		{KEY_CLIENT_TYPE,"客户端类型"},
		{KEY_CLIENT_VERSION,"客户端版本号"},
		{KEY_LIB,"ECG_LIB"},
	};
	
	static HashMap<String, String> labels;
	
	static{
		labels = new HashMap<String, String>();
		for (int i = 0; i < ENTRIES.length; i++) {
			labels.put(ENTRIES[i][0], ENTRIES[i][1]);
		}
	}
	
	public static String getLabel(String key){
		return labels.get(key);
	}
}
