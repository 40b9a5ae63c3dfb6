/*
 * Thin wrappers: one encodes a map to XML bytes through XmlMapCodec, and the other logs the map,
 * formatted by MapFormatter, at verbose level.
 */
package com.calnenex.file;

import android.util.Log;

import java.util.HashMap;

public class XmlMapHelper {

	public static byte[] toXmlBytes(HashMap<String, String> map) {
		byte[] xmlBytes = XmlMapCodec.encode(map);
		return xmlBytes;
	}

	public static void logMap(HashMap<String, String> map) {
		String content = MapFormatter.format(map);
		Log.v(XmlMapHelper.class.getSimpleName(), content);
	}

}
