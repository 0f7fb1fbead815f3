/*
 * Plays asset audio through Android MediaPlayer, with each asset keyed by an integer ID in a
 * static map. load opens the asset's file descriptor and registers an entry. play builds a fresh
 * MediaPlayer from that descriptor and attaches a MediaPlayerListener that holds the native
 * pointer. stop, pause, resume and setVolume act on the current player. release frees the player,
 * closes the descriptor and removes the entry. Callers must call load before play, and an entry
 * stays in the map until release is called.
 */
package com.hg.android.cocos2dx.hgsound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AudioPlayerWithMediaPlayer {
	/**
	 * Maps each ID returned by load to its entry until release removes it.
	 */
	static HashMap<Integer, PlayerData> activePlayers = new HashMap<Integer, PlayerData>();
	/**
	 * Pre-incremented in load, so the first ID handed out is 1, the next is 2, and so on.
	 */
	static int nextPlayerID = 0;

	static class PlayerData {
		AssetFileDescriptor fileDescriptor;
		int playerID;
		MediaPlayer player;
		long nativePtr;
	}

	static int load(String fileName) {
        // -1 tells the caller the asset could not be opened. No entry is stored then, but the
        // counter has still advanced.
        int playerID = -1;

		PlayerData playerData = new PlayerData();
		playerData.playerID = ++AudioPlayerWithMediaPlayer.nextPlayerID;

		playerData.fileDescriptor = Cocos2dxActivity.openAssetFileDescriptor(fileName);
		if (playerData.fileDescriptor != null) {
			AudioPlayerWithMediaPlayer.activePlayers.put(playerData.playerID, playerData);
			playerID = playerData.playerID;
		}

		return playerID;
	}

	/**
	 * Each call releases the former MediaPlayer and builds a new one for the stored descriptor, so
	 * one loaded asset can be played again after stopping.
	 */
	static boolean play(long nativePtr, int playerID, boolean isLooping, float left, float right) {
        boolean ret = false;

		PlayerData playerData = AudioPlayerWithMediaPlayer.activePlayers.get(playerID);
        if (playerData != null) {
        	if (playerData.player != null) {
        		playerData.player.release();
        	}
        	playerData.player = new MediaPlayer();
        	playerData.nativePtr = nativePtr;

        	// A listener is made for each play call, so completion and error callbacks reach the
        	// native object passed to this call.
        	MediaPlayerListener listener = new MediaPlayerListener(nativePtr);
        	playerData.player.setOnCompletionListener(listener);
        	playerData.player.setOnErrorListener(listener);

        	playerData.player.setLooping(isLooping);
            try {
                // The start offset and length pick out the asset's bytes within the file the
                // descriptor refers to.
                playerData.player.setDataSource(playerData.fileDescriptor.getFileDescriptor(), playerData.fileDescriptor.getStartOffset(), playerData.fileDescriptor.getLength());
                // prepare is synchronous, so start can follow directly. Any failure in setup,
                // prepare or start returns false and leaves the unstarted player in the entry.
                playerData.player.prepare();
                playerData.player.setVolume(left, right);
                playerData.player.start();
                ret = true;
            } catch (Exception e) {
                ret = false;
            }
        }

        return ret;
	}

	/**
	 * Exceptions, such as calling stop in a state MediaPlayer rejects, are swallowed. An unknown
	 * ID or a never-played entry does nothing.
	 */
	static void stop(int playerID) {
        try {
        	PlayerData playerData = AudioPlayerWithMediaPlayer.activePlayers.get(playerID);
            if (playerData != null && playerData.player != null) {
            	playerData.player.stop();
            }
        } catch (Exception e) {}
	}

	static void pause(int playerID) {
        try {
        	PlayerData playerData = AudioPlayerWithMediaPlayer.activePlayers.get(playerID);
            if (playerData != null && playerData.player != null) {
            	playerData.player.pause();
            }
        } catch (Exception e) {}
	}

	static void resume(int playerID) {
        try {
        	PlayerData playerData = AudioPlayerWithMediaPlayer.activePlayers.get(playerID);
            if (playerData != null && playerData.player != null) {
            	// Calling start on a paused player resumes from where it stopped.
            	playerData.player.start();
            }
        } catch (Exception e) {}
	}

	static void setVolume(int playerID, float left, float right) {
        // assume that the user knows if the player is still valid
    	PlayerData playerData = AudioPlayerWithMediaPlayer.activePlayers.get(playerID);
        if (playerData != null && playerData.player != null) {
        	playerData.player.setVolume(left, right);
        }
	}

	static void release(int playerID) {
        // assume that the user knows if the player is still valid
    	PlayerData playerData = AudioPlayerWithMediaPlayer.activePlayers.get(playerID);
        // An entry that was loaded but never played has a null player; its asset is closed too.
        if (playerData != null) {
        	if (playerData.player != null) {
        		// Listeners are cleared before release so no further completion or error callback
        		// is forwarded to native code for this entry.
        		playerData.player.setOnCompletionListener(null);
        		playerData.player.setOnErrorListener(null);
        		playerData.player.release();
        	}
        	try {
        		playerData.fileDescriptor.close();
        	} catch (IOException e) {}
        	AudioPlayerWithMediaPlayer.activePlayers.remove(playerID);
        }
	}
}
