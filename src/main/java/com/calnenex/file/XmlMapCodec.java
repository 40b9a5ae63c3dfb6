/*
 * Converts a flat string map to and from UTF-8 XML using Android's Xml serializer and pull parser.
 * Each entry becomes an element named by its key, with the value as its text. encode writes the
 * elements one after another with no wrapping root, and returns null on any error. decode walks
 * the parser events and stores each start tag's text under the tag's name. DECODER adapts decode
 * to the MapDecoder contract by turning an IOException into null.
 */
package com.calnenex.file;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XmlMapCodec {

	/**
	 * Holds no state, so a single instance is shared by all callers of getDecoder.
	 */
	static final MapFormatter.MapDecoder DECODER = new MapFormatter.MapDecoder() {

		@Override
		public HashMap<String, String> decode(byte[] data) {
			try {
				return XmlMapCodec.decode(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	};

	public static MapFormatter.MapDecoder getDecoder() {
		return DECODER;
	}

	public static byte[] encode(HashMap<String, String> maps) {

		try {
			XmlSerializer xmlSer = Xml.newSerializer();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			xmlSer.setOutput(bout, "utf-8");
			// The XML declaration names utf-8 and standalone=true.
			xmlSer.startDocument("utf-8", true);

			String tag = null;
			String content = null;

			for (Map.Entry<String, String> entry : maps.entrySet()) {
				tag = entry.getKey();
				content = entry.getValue();

				// Each key is used as the element name as it stands, and each value becomes the
				// element's text.
				xmlSer.startTag(null, tag);
				xmlSer.text(content);
				xmlSer.endTag(null, tag);
			}

			xmlSer.endDocument();
			byte[] bytes = bout.toByteArray();

			return bytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HashMap<String, String> decode(byte[] content)
			throws IOException {
		XmlPullParser parser = Xml.newPullParser();
		HashMap<String, String> maps = new HashMap<String, String>();

		// A failure to set input or to read the first event is printed, not thrown.
		try {
			ByteArrayInputStream ins = new ByteArrayInputStream(content);
			parser.setInput(ins, "UTF-8");
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		// If getEventType fails, event stays 0, which equals XmlPullParser.START_DOCUMENT, so the
		// loop still runs.
		int event = 0;
		try {
			event = parser.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		String tag = null;
		String text = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				Log.i(XmlMapCodec.class.getSimpleName(),
						"xmlPullDecode --- START_DOCUMENT");
				break;
			case XmlPullParser.START_TAG:
				Log.i(XmlMapCodec.class.getSimpleName(),
						"xmlPullDecode --- START_TAG");

				tag = parser.getName();
				Log.i(XmlMapCodec.class.getSimpleName(), "xmlPullDecode --- tag:" + tag);
				text = null;
				try {
					// nextText returns the element's text and leaves the parser on its END_TAG, so
					// the following next() moves past it. An element with child elements makes it
					// throw and leaves text null.
					text = parser.nextText();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				Log.i(XmlMapCodec.class.getSimpleName(), "xmlPullDecode --- content:" + text);
				// Elements without readable text are skipped; a repeated tag name overwrites the
				// earlier value.
				if (text != null) {
					maps.put(tag, text);
				}
				break;
			case XmlPullParser.END_TAG:
				// nothing to do
				break;
			}
			try {
				// If next() fails, decoding stops and the entries collected so far are returned.
				event = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return maps;
			}
		}
		// Reached at END_DOCUMENT, holding every entry collected on the way.
		return maps;
	}
}
