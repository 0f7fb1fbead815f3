/*
 * Drives in-app purchases end to end on a started game. Each test starts the game with
 * GameStart.start(), begins a purchase through Yodo1Local or InAppPurchaseWrapper, and answers the
 * payment dialog that the chosen channel shows. It then checks the lines logged under the "engine"
 * tag and which public static boolean flags of Yodo1Local are set. The helpers drain the main
 * looper before and after each click, so posted dialog work has run by then. Those flags and the
 * test-pay switches of WebNetInterface and MultiModePay are static, so setUp and unpay reset them
 * around every test.
 */
package com.drateno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.drateno.sdk.game.channel.YgChannelAdapterFactory;
import com.drateno.sdk.game.smspay.YgSmsPayUtils;
import com.hg.android.cocos2dx.hgext.InAppPurchaseWrapper;
import com.hg.android.cocos2dx.hgext.Main;
import com.multimode_billing_sms.ui.MultiModePay;
import com.tencent.webnet.WebNetInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Buying items through Drateno4GameSmsPay and the channel the config and SIM pick. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Prefix put before every item name passed to InAppPurchaseWrapper.requestPurchase; the same
	 * full name comes back in the engine lines, e.g. "jniOnFailedTransaction
	 * com.hg.townsmen7.fast_forward 0".
	 */
	static final String P = "com.hg.townsmen7.";

	@Before
	public void setUp() {
		// Another test class in the same JVM may have left flags set, so flags() starts from an
		// empty set only after this.
		clearFlags();
	}

	@After
	public void unpay() {
		clearFlags();
		// Both switches are static; the tests that expect a failed payment rely on them starting
		// off.
		WebNetInterface.setTestPays(false);
		MultiModePay.setTestPays(false);
	}

	// ---- helpers shared by these tests ----

	/** Sets every purchase flag of Yodo1Local false (static, it outlives a test). */
	static void clearFlags() {
		try {
			// getFields yields only public fields, and setBoolean(null, …) needs each public
			// boolean field to be static; an instance field would throw NullPointerException here.
			for (Field f : Yodo1Local.class.getFields()) {
				if (f.getType() == boolean.class) f.setBoolean(null, false);
			}
		} catch (IllegalAccessException e) {
			// Turns the checked exception, thrown for example by a final field, into a test
			// failure, so setUp and the @After method need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** Names of the purchase flags that are set. */
	static Set<String> flags() throws Exception {
		// A TreeSet keeps the names sorted, which gives stable failure messages; Set.equals still
		// compares only contents.
		Set<String> set = new TreeSet<>();
		for (Field f : Yodo1Local.class.getFields()) {
			if (f.getType() == boolean.class && f.getBoolean(null)) set.add(f.getName());
		}
		return set;
	}

	static Set<String> set(String... names) {
		// List.of rejects null names, and duplicate names collapse into one entry.
		return new TreeSet<>(List.of(names));
	}

	/** What the game's native side was told. */
	static List<String> engine() {
		List<String> lines = new ArrayList<>();
		// Only the message text is kept, in logging order, so tests compare whole call sequences.
		ShadowLog.getLogsForTag("engine").forEach(l -> lines.add(l.msg));
		return lines;
	}

	static Button button(View v, String text) {
		// contentEquals is needed because getText returns a CharSequence, which need not be a
		// String.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
		// Depth-first search over the dialog's views; the first matching Button wins, and null
		// means no button has that exact text.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Clicks the button with that text in the dialog shown last; false when there is none. */
	static boolean click(String text) {
		// Runs posted work first, so a dialog that the purchase call posted is already showing.
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		// There is no button when no dialog was ever shown or when the latest one is already
		// dismissed; this is how callers detect that no dialog came up.
		Button b = d == null || !d.isShowing() ? null : button(d.getWindow().getDecorView(), text);
		if (b != null) b.performClick();
		// Runs the click's posted work, so a following dialog or callback has happened before the
		// caller checks anything.
		ShadowLooper.idleMainLooper();
		return b != null;
	}

	/** Confirms Tencent's dialog, and its second confirmation where one follows; gives its message. */
	static String confirm() {
		ShadowLooper.idleMainLooper();
		// Taken before clicking: after "继续" a second confirmation may become the latest dialog,
		// yet the message returned is still the first dialog's.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("confirm dialog", click("继续"));
		// Its result is ignored on purpose, since only some products, such as prestige_pack_03,
		// ask a second time.
		click("确定");
		return shadowOf((AlertDialog) d).getMessage().toString();
	}

	/** Answers the Unicom SDK's dialog. */
	static void answer(int which) {
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	// ---- buying ----

	@Test
	public void buy_onTencentWithoutSim_tellsTheGameAndKeepsThePurchase() throws Exception {
		Main main = (Main) GameStart.start();
		String[] items = { "prestige_pack_01", "prestige_pack_03", "sp_double_prestige", "fast_forward", "xp_buff_x2" };
		String[] products = { "购买小声望包", "购买大声望包", "购买双倍声望", "购买快进", "购买双倍经验" };
		List<String> failed = new ArrayList<>();
		// With test pays off, every item is confirmed and fails; the dialog message starts with
		// the product text at the same index.
		for (int i = 0; i < items.length; i++) {
			InAppPurchaseWrapper.requestPurchase(P + items[i]);
			assertTrue(confirm().startsWith(products[i]));
			failed.add("jniOnFailedTransaction " + P + items[i] + " 0");
		}
		// Comparing whole lists also proves that nothing else reached the engine.
		assertEquals(failed, engine());
		assertEquals(set(), flags());

		WebNetInterface.setTestPays(true);
		Runnable[] buys = { Yodo1Local::PurchaseShovel, Yodo1Local::PurchaseFastForward, Yodo1Local::PurchaseDoubleExe,
				Yodo1Local::PurchaseBuildVault, () -> Yodo1Local.PurchaseSpaceKey(1, 1),
				() -> InAppPurchaseWrapper.requestPurchase(P + "sp_double_prestige") };
		String[] bought = { "isShovel", "isFastForward", "isDoubleExe", "isBuildVault", "isSpaceKey_1_1", "isDoublePrestige" };
		for (int i = 0; i < buys.length; i++) {
			// Cleared before each buy so exactly one flag, that purchase's own, can be set.
			clearFlags();
			buys[i].run();
			confirm();
			assertEquals(set(bought[i]), flags());
			// Clearing and then reading the save file back proves the flag was written to disk,
			// not just set in memory.
			clearFlags();
			main.yodo1local.readData(); // saved
			assertEquals(set(bought[i]), flags());
		}
		// Of the six buys, only the three products sold through InAppPurchaseWrapper names report
		// to the engine. PurchaseFastForward gives fast_forward, PurchaseDoubleExe gives
		// xp_buff_x2, and requestPurchase gives sp_double_prestige. The Shovel, BuildVault and
		// SpaceKey buys only set flags.
		assertEquals(List.of("jniOnCompleteTransaction " + P + "fast_forward", "jniOnCompleteTransaction " + P + "xp_buff_x2",
				"jniOnCompleteTransaction " + P + "sp_double_prestige"), engine().subList(items.length, engine().size()));
	}

	// ---- rules and branches ----

	@Test
	public void unicomSim_paysThroughTheUnicomSdk_andItsResultCodes() throws Exception {
		// SIM operator and subscriber id are set before the game starts, so the channel picked at
		// start sees them.
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimOperator("46001");
		shadowOf(tm).setSubscriberId("460010123456789");
		Main main = (Main) GameStart.start();
		Yodo1Local.PurchaseFastForward();
		// With test pays off, the positive answer gives result code 2, which is reported as a
		// failed transaction.
		answer(AlertDialog.BUTTON_POSITIVE); // 2: not paid
		Yodo1Local.PurchaseDoubleExe();
		// Cancelling gives code 4, which is also reported as jniOnFailedTransaction with 0, not as
		// a separate cancel line.
		answer(AlertDialog.BUTTON_NEGATIVE); // 4: cancelled
		MultiModePay.setTestPays(true);
		InAppPurchaseWrapper.requestPurchase(P + "sp_double_prestige");
		answer(AlertDialog.BUTTON_POSITIVE); // 1: paid
		assertEquals(List.of("jniOnFailedTransaction " + P + "fast_forward 0", "jniOnFailedTransaction " + P + "xp_buff_x2 0",
				"jniOnCompleteTransaction " + P + "sp_double_prestige"), engine());
		assertEquals(set("isDoublePrestige"), flags());

		// 3 also counts as paid; a code it does not know reaches no one
		Object adapter = YgChannelAdapterFactory.getInstance().getSmsPayAdapter(main);
		Method m = adapter.getClass().getDeclaredMethod("newMsgCallBack", Context.class, String.class,
				Drateno4GameSmsPayListener.class);
		m.setAccessible(true);
		List<String> results = new ArrayList<>();
		MultiModePay.SMSCallBack cb = (MultiModePay.SMSCallBack) m.invoke(adapter, main, "product_shovel", recorder(results));
		cb.SmsResult(3, "");
		// Only the 3 produced a listener call, so results holds just one "success".
		cb.SmsResult(5, "");
		assertEquals(List.of("success"), results);
	}

	/**
	 * Records which listener method fired, in order, so tests can see callbacks made without the
	 * engine.
	 */
	static Drateno4GameSmsPayListener recorder(List<String> results) {
		return new Drateno4GameSmsPayListener() {
			public void onSuccess() { results.add("success"); }
			public void onFailed() { results.add("failed"); }
			public void onCanceled() { results.add("canceled"); }
		};
	}

	@Test
	public void cancelAtConfirm_asYodo1LocalHandlesIt_andUnknownProductFails() throws Exception {
		Main main = (Main) GameStart.start();
		Yodo1Local.PurchaseFastForward();
		assertTrue(click("取消"));
		Yodo1Local.PurchaseShovel();
		assertTrue(click("取消"));
		assertEquals(List.of("jniOnFailedTransaction " + P + "fast_forward 0"), engine());
		assertEquals(set(), flags());

		List<String> results = new ArrayList<>();
		// The failure arrives synchronously: results is checked right after startPay, without
		// running the looper.
		Drateno4GameSmsPay.getInstance().startPay(main, "product_unknown", recorder(results));
		assertEquals(List.of("failed"), results);
	}

	@Test
	public void saveMsg_picksTheSpaceKeyOrBuildKeyFlag() throws Exception {
		GameStart.start();
		WebNetInterface.setTestPays(true);
		Yodo1Local.PurchaseBuildCarpenter();
		confirm();
		assertEquals(set("isBuildCarpenter"), flags());
		// Covers space keys 1-1 to 1-3 and 2-1 to 2-4; each must set exactly its own
		// isSpaceKey_a_b flag.
		int[][] keys = { { 1, 1 }, { 1, 2 }, { 1, 3 }, { 2, 1 }, { 2, 2 }, { 2, 3 }, { 2, 4 } };
		for (int[] key : keys) {
			clearFlags();
			Yodo1Local.PurchaseSpaceKey(key[0], key[1]);
			confirm();
			assertEquals(set("isSpaceKey_" + key[0] + "_" + key[1]), flags());
		}
		Yodo1Local.PurchaseSpaceKey(1, 4);
		Yodo1Local.PurchaseSpaceKey(3, 1);
		// Keys 1-4 and 3-1 show no dialog, so the latest dialog is the dismissed one from key 2-4
		// and click finds nothing showing.
		assertFalse("no purchase for an unknown key", click("继续"));
	}

	@Test
	public void tencent_paidOnceProductsAndSecondConfirmation() throws Exception {
		Main main = (Main) GameStart.start();
		WebNetInterface.setTestPays(true);
		Yodo1Local.PurchaseShovel();
		confirm();
		Yodo1Local.PurchaseSpaceKey(1, 2);
		confirm();
		// After payment the shovel is recorded as paid, while the space key is not.
		assertTrue(YgSmsPayUtils.isPaid(main, "product_shovel"));
		assertFalse(YgSmsPayUtils.isPaid(main, "product_space_key"));

		// an already paid product succeeds without an SMS (the carrier would refuse now)
		WebNetInterface.setTestPays(false);
		clearFlags();
		Yodo1Local.PurchaseShovel();
		confirm();
		assertEquals(set("isShovel"), flags());

		// big prestige asks twice: back at the second leaves the first open, cancel there fails
		InAppPurchaseWrapper.requestPurchase(P + "prestige_pack_03");
		ShadowLooper.idleMainLooper();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(click("继续"));
		// "返回" on the second confirmation closes only that dialog: the first stays showing and the
		// engine has heard nothing yet.
		assertTrue(click("返回"));
		assertTrue(first.isShowing());
		assertEquals(List.of(), engine());
		assertTrue(button(first.getWindow().getDecorView(), "取消").performClick());
		ShadowLooper.idleMainLooper();
		assertFalse(first.isShowing());
		WebNetInterface.setTestPays(true);
		// With test pays back on, the same product goes through both confirmations and completes.
		InAppPurchaseWrapper.requestPurchase(P + "prestige_pack_03");
		confirm();
		assertEquals(List.of("jniOnFailedTransaction " + P + "prestige_pack_03 0", "jniOnCompleteTransaction " + P + "prestige_pack_03"),
				engine());
	}
}
