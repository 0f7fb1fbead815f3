/*
 * Handles events from the more-games web screen. Creation and disposal do nothing, and the web
 * view button restores the game's orientation and switches back to the game activity.
 */
package com.hg.android.cocos2dx.moregames;

import android.webkit.WebView;

import com.hg.android.cocos2dx.hgext.Main;

public class MGListener implements MoreGamesActivityListener {

	@Override
	public boolean onCreate(WebView web) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean onWebviewButton(MoreGamesWebActivity activity) {
		Main.getInstance().setRequestedOrientation(Main.gameOrientation);
		Main.switchActivity(Main.gameActivityClass);
		return true;
	}
}
