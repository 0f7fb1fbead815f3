package com.hg.android.cocos2dx.moregames;

import android.webkit.WebView;

/**
 * Listener of the {@link MoreGamesWebActivity}, named by the string resource
 * moregames_webview_activity_listener.
 */
public interface MoreGamesActivityListener {

	/** @return true if the listener loaded the web view itself. */
	boolean onCreate(WebView web);

	void dispose();

	/** @return true if the listener handled the button (the activity may be null). */
	boolean onWebviewButton(MoreGamesWebActivity activity);
}
