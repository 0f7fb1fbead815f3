/*
 * Checks AdManager inside the started game. A banner requested at a spot is added to the game's
 * RelativeLayout R.id.layout, placed by setPosition, and hidden until made visible. A tap opens
 * the URL from the offlinebanner.url system property, a default page when the property is unset,
 * or nothing when it is "none". mapMetaSpot turns generic spots into tablet or phone spots by
 * available room. setUp disposes AdManager and clears the property because both outlive a test.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drateno.GameStart;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdManagerTest {
	/**
	 * Spot ids as AdManager takes them; on the 800dp-wide test screen, BANNER_BOTTOM (7) maps to
	 * TABLET_BANNER_BOTTOM (3).
	 */
	static final int TABLET_BANNER_BOTTOM = 3, BANNER_TOP = 6, BANNER_BOTTOM = 7, PHONE_BANNER_TOP = 0, PHONE_BANNER_BOTTOM = 1;

	@Before
	public void setUp() throws Exception {
		GameStart.start();
		// Runs startup's posted work before dispose, so nothing left over from start lands after
		// the reset.
		ShadowLooper.idleMainLooper();
		AdManager.dispose();
		System.clearProperty("offlinebanner.url");
	}

	@After
	public void tearDown() {
		System.clearProperty("offlinebanner.url");
	}

	/** What the game's native side was told through the callbacks named so. */
	public static List<String> engine(String name) {
		// Filters by prefix and keeps logging order.
		return ShadowLog.getLogsForTag("engine").stream().map(l -> l.msg).filter(m -> m.startsWith(name)).collect(Collectors.toList());
	}

	/** Requests a banner at a spot and returns the view it added to layout main. */
	private ImageView banner(int spot) {
		RelativeLayout layout = (RelativeLayout) Application.getInstance().findViewById(R.id.layout);
		int before = layout.getChildCount();
		AdManager.requestOfflineBanner(spot);
		ShadowLooper.idleMainLooper();
		// Exactly one view must be added, and it is the one at the old child count.
		assertEquals(before + 1, layout.getChildCount());
		return (ImageView) layout.getChildAt(before);
	}

	private Intent tap(ImageView view) {
		// Earlier intents are cleared, so the result is the tap's intent, or null when the tap
		// started nothing.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		view.performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void offlineBanner_placedHiddenShownAndTapOpensConfiguredUrl() {
		// With flags 4|32, the view gets ALIGN_PARENT_LEFT and ALIGN_PARENT_BOTTOM, and the third
		// number after the flags becomes its right padding of 3.
		AdManager.setPosition(BANNER_BOTTOM, 4 | 32, 1, 2, 3, 4, 0, 0);
		assertEquals(TABLET_BANNER_BOTTOM, AdManager.mapMetaSpot(BANNER_BOTTOM));
		ImageView view = banner(BANNER_BOTTOM);
		int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(3, view.getPaddingRight());
		assertEquals(R.drawable.offline_banner_tablet, shadowOf(view.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, view.getVisibility());
		// A new banner stays hidden and unclickable until setOfflineBannerVisibility turns it on.
		assertFalse(view.isClickable());
		AdManager.setOfflineBannerVisibility(BANNER_BOTTOM, true);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(view.isClickable());
		assertEquals(0, AdManager.getAdWidth(BANNER_BOTTOM));
		assertEquals(0, AdManager.getAdHeight(BANNER_BOTTOM));

		// The property is set after the banner was built, so the URL is read at tap time.
		System.setProperty("offlinebanner.url", "http://127.0.0.1/banner");
		Intent open = tap(view);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/banner", open.getDataString());
	}

	@Test
	public void offlineBanner_tapWithoutUrlOpensDefaultPage_noneOpensNothing() {
		ImageView view = banner(PHONE_BANNER_TOP);
		assertEquals(R.drawable.offline_banner_phone, shadowOf(view.getDrawable()).getCreatedFromResId());
		assertEquals("http://play.google.com/store/apps/developer?id=SampleDeveloper", tap(view).getDataString());
		System.setProperty("offlinebanner.url", "none");
		assertNull(tap(view));
	}

	@Test
	public void mapMetaSpot_phoneWhenTheWindowLeavesNoRoom() {
		int width = Application.getInstance().getWindow().getDecorView().getWidth();
		// Passing the window's full decor width leaves no room for the tablet banner, so
		// BANNER_TOP falls back to the phone spot, while a spot that is already a tablet spot maps
		// to itself.
		AdManager.setPosition(BANNER_TOP, 16, 0, 0, 0, 0, width, 0);
		assertEquals(PHONE_BANNER_TOP, AdManager.mapMetaSpot(BANNER_TOP));
		assertEquals(TABLET_BANNER_BOTTOM, AdManager.mapMetaSpot(TABLET_BANNER_BOTTOM));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
	public void mapMetaSpot_phoneScreenNarrowerThanTheTabletBannerGetsThePhoneBanner() {
		assertEquals(PHONE_BANNER_BOTTOM, AdManager.mapMetaSpot(BANNER_BOTTOM));
	}

	@Test
	public void forceAdsDialog_reportsTheButton() throws Exception {
		// Private static method, called through reflection with a null receiver.
		Method show = AdManager.class.getDeclaredMethod("showForceAdsDialog", String.class, String.class, String.class, String.class, boolean.class);
		show.setAccessible(true);
		show.invoke(null, "Ads", "Enable ads?", "Enable", "Buy", true);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		show.invoke(null, "Ads", "Enable ads?", "Enable", "Buy", false);
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The neutral click on the first dialog and the positive click on the second give these
		// two lines, in order.
		assertEquals(List.of("jniOnRequestEnableAds true", "jniOnRequestPurchaseNoAds false"), engine("jniOnRequest"));

		// An empty fourth text leaves the positive button hidden.
		show.invoke(null, "Ads", "Enable ads?", "Enable", "", true);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}
}
