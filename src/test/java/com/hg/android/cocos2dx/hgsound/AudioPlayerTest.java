/*
 * Drives AudioPlayerWithMediaPlayer, which keeps each loaded sound in the static activePlayers map
 * under the id load returns, with its asset descriptor and, once played, its MediaPlayer. Tests
 * load the shipped silence.wav and register 100 ms of media for its descriptor so the shadow
 * player can prepare and complete. They then check the player states through pause, resume,
 * volume, stop and release, the -1 for a missing asset, completion and error reports to the game,
 * and that playing again or releasing frees the earlier player or the asset.
 */
package com.hg.android.cocos2dx.hgsound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.drateno.GameStart;
import com.hg.android.cocos2dx.hgext.AdManagerTest;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AudioPlayerTest {

	@Before
	public void setUp() throws Exception {
		GameStart.start();
		// The map is static, so it is cleared to keep ids from earlier tests out.
		AudioPlayerWithMediaPlayer.activePlayers.clear();
	}

	/** Loads the shipped sound, registering its 100 ms of media with the host's media player. */
	private static int load() {
		int id = AudioPlayerWithMediaPlayer.load("silence.wav");
		assertTrue(id > 0);
		AssetFileDescriptor fd = AudioPlayerWithMediaPlayer.activePlayers.get(id).fileDescriptor;
		// The media info is keyed by the same descriptor, start offset and length the player
		// receives; MediaInfo(100, 0) means a 100 ms duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()), new ShadowMediaPlayer.MediaInfo(100, 0));
		return id;
	}

	private static ShadowMediaPlayer player(int id) {
		return shadowOf(AudioPlayerWithMediaPlayer.activePlayers.get(id).player);
	}

	@Test
	public void loadPlayPauseResumeVolumeStopRelease() {
		int id = load();
		// The first argument is the value echoed in completion and error reports (7 and 8 below),
		// then the id, looping, and left and right volume.
		assertTrue(AudioPlayerWithMediaPlayer.play(42L, id, true, 0.5f, 0.25f));
		ShadowMediaPlayer player = player(id);
		assertEquals(State.STARTED, player.getState());
		assertTrue(AudioPlayerWithMediaPlayer.activePlayers.get(id).player.isLooping());
		assertEquals(0.25f, player.getRightVolume(), 0f);
		AudioPlayerWithMediaPlayer.pause(id);
		assertEquals(State.PAUSED, player.getState());
		AudioPlayerWithMediaPlayer.resume(id);
		assertEquals(State.STARTED, player.getState());
		AudioPlayerWithMediaPlayer.setVolume(id, 1f, 0.75f);
		assertEquals(1f, player.getLeftVolume(), 0f);
		assertEquals(0.75f, player.getRightVolume(), 0f);
		AudioPlayerWithMediaPlayer.stop(id);
		assertEquals(State.STOPPED, player.getState());
		AudioPlayerWithMediaPlayer.release(id);
		assertEquals(State.END, player.getState());
		assertFalse(AudioPlayerWithMediaPlayer.activePlayers.containsKey(id));
	}

	@Test
	public void missingAssetGivesMinusOne_completionAndErrorReachTheGame() {
		assertEquals(-1, AudioPlayerWithMediaPlayer.load("no/such.wav"));
		int id = load();
		assertTrue(AudioPlayerWithMediaPlayer.play(7L, id, false, 1f, 1f));
		// Idling 200 ms passes the 100 ms duration, so the non-looping sound completes and reports
		// its value 7.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(List.of("nativeOnCompletion 7"), AdManagerTest.engine("nativeOn"));
		assertTrue(AudioPlayerWithMediaPlayer.play(8L, id, false, 1f, 1f));
		// The error report carries 8, the what code (MEDIA_ERROR_SERVER_DIED is 100) and the extra
		// -1004 unchanged.
		player(id).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, -1004);
		assertEquals(List.of("nativeOnCompletion 7", "nativeOnError 8 100 -1004"), AdManagerTest.engine("nativeOn"));
	}

	@Test
	public void playAgainReleasesTheFormerPlayer_releaseOfAnUnplayedSoundClosesItsAsset() {
		int id = load();
		assertTrue(AudioPlayerWithMediaPlayer.play(1L, id, false, 1f, 1f));
		ShadowMediaPlayer first = player(id);
		assertTrue(AudioPlayerWithMediaPlayer.play(2L, id, false, 1f, 1f));
		// Playing the same id again releases the first player, leaving it in END.
		assertEquals(State.END, first.getState());

		int unplayed = load();
		AssetFileDescriptor fd = AudioPlayerWithMediaPlayer.activePlayers.get(unplayed).fileDescriptor;
		AudioPlayerWithMediaPlayer.release(unplayed);
		assertFalse(AudioPlayerWithMediaPlayer.activePlayers.containsKey(unplayed));
		// Releasing a sound that was never played closes its asset descriptor.
		assertFalse(fd.getFileDescriptor().valid());
	}
}
