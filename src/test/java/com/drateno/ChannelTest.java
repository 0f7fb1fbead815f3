/*
 * Robolectric tests that start the game through GameStart and then check channel queries against
 * the shipped config. The pay channel test changes the SIM operator through the TelephonyManager
 * shadow, then zeroes the private supportChannelIds field of YgChannelAdapterFactory's nested
 * ChannelConfigInfo by reflection and restores it in a finally block. The last test switches the
 * pay channel id with ExitGameTest.payChannelId and destroys the Drateno4GameBasic singleton so
 * adapters are built anew.
 */
package com.drateno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.ExitGameTest;
import com.drateno.sdk.game.basic.YgBasicAdapterUucun;
import com.drateno.sdk.game.channel.YgChannelAdapterFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Channel queries, and the choice of the pay channel by config and SIM. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Test
	public void channelQueries_onTheShippedConfig() throws Exception {
		// The started activity is not needed here; start only brings the game up before the
		// queries.
		GameStart.start();
		assertTrue(Yodo1Local.isCommonGroup());
		// The expected values are those of the shipped config.
		assertEquals(3, Yodo1Local.getChannelId());
		assertFalse(Yodo1Local.getCmccSound());
	}

	@Test
	public void payChannel_operatorBit_tencentFallback_nothingSupported() throws Exception {
		Activity main = GameStart.start();
		TelephonyManager tm = main.getSystemService(TelephonyManager.class);
		Drateno4GameBasic basic = Drateno4GameBasic.getInstance();
		// Before any SIM operator is set, the query answers "tencent".
		assertEquals("tencent", basic.getPayChannelName(main));
		// The shadow changes what TelephonyManager reports and the next query follows it, so the
		// pay channel is worked out on each call rather than kept.
		shadowOf(tm).setSimOperator("46001");
		assertEquals("unicom", basic.getPayChannelName(main));
		shadowOf(tm).setSimOperator("46000"); // China Mobile: not switched on in the config
		assertEquals("tencent", basic.getPayChannelName(main));

		// ChannelConfigInfo is nested and not public, so its singleton is reached by reflection.
		Class<?> info = Class.forName("com.drateno.sdk.game.channel.YgChannelAdapterFactory$ChannelConfigInfo");
		Method get = info.getDeclaredMethod("getInstance");
		get.setAccessible(true);
		Object config = get.invoke(null);
		Field support = info.getDeclaredField("supportChannelIds");
		support.setAccessible(true);
		// Saved so the finally block can put the shipped value back.
		int shipped = support.getInt(config);
		// Zero switches every channel off in the config.
		support.setInt(config, 0);
		// The try keeps the restore running even when an assertion fails.
		try {
			// With no channel supported the name is the empty string, not null.
			assertEquals("", basic.getPayChannelName(main));
			assertNull(YgChannelAdapterFactory.getInstance().getCommunityAdapter(main));
			// A purchase with no pay channel still answers the engine: idling the main looper runs
			// the posted result, which must be exactly one failed transaction for the fast_forward
			// item.
			Yodo1Local.PurchaseFastForward();
			ShadowLooper.idleMainLooper();
			assertEquals(List.of("jniOnFailedTransaction com.hg.townsmen7.fast_forward 0"), PurchaseTest.engine());
		} finally {
			support.setInt(config, shipped);
		}
	}

	@Test
	public void namedUucunChannelWithoutItsConfig_basicAdapterStillStarts() throws Exception {
		Activity main = GameStart.start();
		// Returns the previous id, which the finally block puts back.
		int shipped = ExitGameTest.payChannelId(64);
		try {
			// destroy drops the singleton and the channel, so the next getInstance builds adapters
			// for the new id.
			Drateno4GameBasic.getInstance().destroy();
			assertTrue(Drateno4GameBasic.getInstance().getCurBasicAdapter(main) instanceof YgBasicAdapterUucun);
		} finally {
			ExitGameTest.payChannelId(shipped);
			// Destroyed again so later tests rebuild with the shipped id.
			Drateno4GameBasic.getInstance().destroy();
		}
	}
}
