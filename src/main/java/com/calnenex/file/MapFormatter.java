/*
 * Turns a string map into text, one "[key:value]" entry per CRLF-ended line, in the map's own
 * iteration order. It also declares the contract for decoding bytes into such a map.
 */
package com.calnenex.file;

import java.util.HashMap;
import java.util.Map;

public class MapFormatter {

	interface MapDecoder {
		HashMap<String, String> decode(byte[] data);
	}

	public static String format(HashMap<String, String> maps) {

		StringBuffer buff = new StringBuffer();
		for (Map.Entry<String, String> entry : maps.entrySet()) {
			buff.append("[" + entry.getKey() + ":" + entry.getValue() + "]"
					+ "\r\n");
		}
		return buff.toString();
	}

}
