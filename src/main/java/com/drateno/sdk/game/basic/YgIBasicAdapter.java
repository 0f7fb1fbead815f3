/*
 * Declares the lifecycle calls a basic adapter must answer: setup with a context, teardown, game
 * exit with a listener, resume and pause.
 */
package com.drateno.sdk.game.basic;

import android.app.Activity;
import android.content.Context;

import com.drateno.sdk.game.Drateno4GameBasic;

public interface YgIBasicAdapter {
	
	void init(Context context);
	
	void destroy();

	void exitGame(Activity context, Drateno4GameBasic.Drateno4GameExitListener listener);

	void onResume(Activity context);

	void onPause();
	
}
