/*
 * Forwards MediaPlayer completion and error events to native code, tagging each with the native
 * pointer given at construction. onError logs the codes and returns true, which marks the error as
 * handled so MediaPlayer does not also call the completion listener.
 */
package com.hg.android.cocos2dx.hgsound;

import android.media.MediaPlayer;
import android.util.Log;

public class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private long native_ptr = 0;

	public MediaPlayerListener(long p) {
		super();
		native_ptr = p;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		nativeOnCompletion(native_ptr);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("HGSound", "MediaPlayer error #" + what + " (" + extra + ")");
		nativeOnError(native_ptr, what, extra);
		return true;
	}

	private native void nativeOnCompletion(long native_ptr);
	private native void nativeOnError(long native_ptr, int what, int extra);

}
