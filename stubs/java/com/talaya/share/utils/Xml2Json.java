// Replacement for the talaya share library's XML reader (com.talaya.share.utils.Xml2Json): a raw XML resource as JSON.
package com.talaya.share.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Xml2Json {
	/**
	 * The root element of the raw XML resource as a JSONObject: each child element is keyed by its
	 * tag name, a JSONObject when it has child elements, else its trimmed text. Null on id 0 or
	 * when the resource cannot be read.
	 */
	public static JSONObject getJsonFromXml(Context context, int resId) {
		if (context == null || resId == 0) {
			return null;
		}
		try (InputStream in = context.getResources().openRawResource(resId)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			parser.nextTag();
			Object root = readElement(parser);
			return root instanceof JSONObject ? (JSONObject) root : new JSONObject();
		} catch (Exception e) {
			Log.e("Xml2Json", "cannot read raw resource " + resId, e);
			return null;
		}
	}

	/** Reads the element the parser is on, up to its end tag. */
	private static Object readElement(XmlPullParser parser) throws Exception {
		JSONObject children = null;
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			int type = parser.getEventType();
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (children == null) {
					children = new JSONObject();
				}
				children.put(name, readElement(parser));
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		return children != null ? children : text.toString().trim();
	}
}
