/*
 * Draws a splash image in code: a white bitmap the size of the display, with a logo looked up by
 * resource name and drawn centred. A missing logo leaves the bitmap plain white.
 */
package com.drateno.sdk.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.talaya.share.android.utils.RR;

public class Drateno4GameUtils {

	/**
	 * A white screen-sized bitmap with the drateno_logo drawable in its centre.
	 */
	public static Bitmap createYodo1Splash(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		// Only a positive id counts as found.
		int resId = RR.drawable(context, "drateno_logo");
		if (resId > 0) {
			Drawable logo = context.getResources().getDrawable(resId);
			// A drawable without an intrinsic size reports -1 and gets half the screen instead; on
			// an 800x480 display that is 400x240, drawn at (200,120).
			int w = logo.getIntrinsicWidth() > 0 ? logo.getIntrinsicWidth() : dm.widthPixels / 2;
			int h = logo.getIntrinsicHeight() > 0 ? logo.getIntrinsicHeight() : dm.heightPixels / 2;
			// Centring: an 800 px wide screen and a 200 px logo give left = 300. A logo wider than
			// the screen gets a negative left and is clipped on both sides.
			int left = (dm.widthPixels - w) / 2;
			int top = (dm.heightPixels - h) / 2;
			logo.setBounds(left, top, left + w, top + h);
			logo.draw(canvas);
		}
		return bitmap;
	}
}
