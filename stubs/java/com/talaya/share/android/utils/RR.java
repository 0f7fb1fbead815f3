// Replacement for the talaya share library's resource lookup (com.talaya.share.android.utils.RR): identifiers by name in the app package.
package com.talaya.share.android.utils;

import android.content.Context;

public class RR {
	/** The drawable's identifier, 0 when absent. */
	public static int drawable(Context context, String name) {
		return id(context, name, "drawable");
	}

	/** The raw resource's identifier, 0 when absent. */
	public static int raw(Context context, String name) {
		return id(context, name, "raw");
	}

	private static int id(Context context, String name, String type) {
		if (context == null || name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
