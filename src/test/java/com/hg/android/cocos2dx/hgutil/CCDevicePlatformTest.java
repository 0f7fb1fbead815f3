/*
 * Checks CCDevicePlatform: vibration support follows the vibrator's hasVibrator flag, vibrate
 * takes seconds and turns 0.25 into 250 ms, and the version number reads "1.0".
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.drateno.GameStart;
import com.hg.android.cocos2dx.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CCDevicePlatformTest {

	@Test
	public void vibraSupport_vibrateQuarterSecond_versionName() throws Exception {
		GameStart.start();
		Vibrator vibrator = Application.getInstance().getSystemService(Vibrator.class);
		assertTrue(CCDevicePlatform.isVibraSupported());
		shadowOf(vibrator).setHasVibrator(false);
		assertFalse(CCDevicePlatform.isVibraSupported());
		// Vibrate still runs after support is switched off, and the shadow records 0.25 s × 1000 =
		// 250 ms.
		CCDevicePlatform.vibrate(0.25f);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
		assertEquals("1.0", CCDevicePlatform.getVersionNumber());
	}
}
