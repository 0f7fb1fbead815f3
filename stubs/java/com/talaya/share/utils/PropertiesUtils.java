// Replacement for the talaya share library's properties reader (com.talaya.share.utils.PropertiesUtils): a raw resource read as properties.
package com.talaya.share.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	/** The raw resource's properties, or null on id 0 or when it cannot be read. */
	public static Properties getPropertiesFromRaw(Context context, int resId) {
		if (context == null || resId == 0) {
			return null;
		}
		try (InputStream in = context.getResources().openRawResource(resId)) {
			Properties properties = new Properties();
			properties.load(in);
			return properties;
		} catch (Exception e) {
			Log.e("PropertiesUtils", "cannot read raw resource " + resId, e);
			return null;
		}
	}
}
