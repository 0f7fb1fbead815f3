/*
 * Exercises InAppPurchaseWrapper: setting up the client and asking for support tells the game
 * "jniOnInAppPurchaseSupported true", a restore request is answered with billing unavailable, and
 * disposing the client unregisters the observer that ResponseHandler holds. The static
 * sPurchaseObserver field is read by reflection to see which observer is registered.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drateno.GameStart;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The market billing the game sets up, asks and disposes; there is no market here. */
@RunWith(RobolectricTestRunner.class)
public class MarketBillingTest {

	@Before
	public void disposeEarlierClient() {
		InAppPurchaseWrapper.dispose(); // a singleton: it outlives a test
	}

	static PurchaseObserver registered() throws Exception {
		Field f = ResponseHandler.class.getDeclaredField("sPurchaseObserver");
		f.setAccessible(true);
		return (PurchaseObserver) f.get(null);
	}

	@Test
	public void marketBilling_supportedAsked_restoreFindsNoBilling_disposed() throws Exception {
		GameStart.start();
		InAppPurchaseWrapper.setupJavaClient();
		InAppPurchaseWrapper.requestInAppPurchaseSupported();
		ShadowLooper.idleMainLooper();
		List<String> engine = new ArrayList<>();
		ShadowLog.getLogsForTag("engine").forEach(l -> engine.add(l.msg));
		assertEquals(List.of("jniOnInAppPurchaseSupported true"), engine);

		PurchaseObserver observer = registered();
		// The registered observer is an inner class of InAppPurchase.
		assertEquals(InAppPurchase.class, observer.getClass().getEnclosingClass());
		List<Consts.ResponseCode> answers = new ArrayList<>();
		// A recording observer temporarily replaces the game's so the restore answer can be
		// captured; it is checked right after the request with no looper idle.
		ResponseHandler.register(new PurchaseObserver(null, null) {
			public void onBillingSupported(boolean supported) {}
			public void onPurchaseStateChange(Consts.PurchaseState s, String id, int q, long t, String p) {}
			public void onRequestPurchaseResponse(BillingService.RequestPurchase r, Consts.ResponseCode c) {}
			public void onRestoreTransactionsResponse(BillingService.RestoreTransactions r, Consts.ResponseCode c) {
				answers.add(c);
			}
		});
		InAppPurchaseWrapper.requestRestorePurchases();
		assertEquals(List.of(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE), answers);

		// The game's observer goes back in before disposing, and disposing clears the static field
		// to null.
		ResponseHandler.register(observer);
		InAppPurchaseWrapper.disposeJavaClient();
		assertNull(registered());
	}
}
