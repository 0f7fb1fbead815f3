// Stand-in for the China Telecom game SDK (com.egame.sdk.control.EGame): init does nothing.
package com.egame.sdk.control;

import android.content.Context;

public class EGame {
	public static void init(Context context) {
	}
}
