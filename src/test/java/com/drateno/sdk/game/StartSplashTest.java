/*
 * Follows startup from Drateno4GameSplashActivity through its logos to Main and the game's
 * Application activity. The paused main looper is advanced by exact milliseconds to check each
 * timed step. ConfigSplash serves a basic config string chosen by the test through a Resources
 * wrapper, so tests can turn logos off or remove the config altogether. The first test also writes
 * a save file before start and checks that Main loads it.
 */
package com.drateno.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateno.GameStart;
import com.drateno.Yodo1Local;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgext.Main;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Start: the launcher splash through both logos to Main and the game activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartSplashTest {

	/**
	 * Prefix of the basic config's resource names; both overrides match it with startsWith.
	 */
	private static final String BASIC_CONFIG = "drateno_4_game_basic_config_";

	/**
	 * The splash with its basic config served by the test: the one aapt apk holds only the shipped
	 * config, and the splash reads it afresh from its own resources at each step.
	 */
	public static class ConfigSplash extends Drateno4GameSplashActivity {
		/** Content of the basic config; null: the config does not exist. */
		static String config;
		/**
		 * Built once per activity and cached; while super.getResources() is still null, the base
		 * value is returned unchanged.
		 */
		private Resources resources;

		@Override
		public Resources getResources() {
			Resources base = super.getResources();
			if (resources == null && base != null) {
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String type, String pkg) {
						// the shipped channel logo stands for the Tom logo
						return config == null && name.startsWith(BASIC_CONFIG) ? 0 : super.getIdentifier(name.replace("logo_tom", "logo_uc"), type, pkg);
					}

					@Override
					public InputStream openRawResource(int id) {
						// Reached only for an id that resolved, which for config names needs
						// config to be non-null; the bytes come from String.getBytes in the
						// default charset.
						return getResourceEntryName(id).startsWith(BASIC_CONFIG)
								? new ByteArrayInputStream(config.getBytes()) : super.openRawResource(id);
					}
				};
			}
			return resources == null ? base : resources;
		}
	}

	private static ViewGroup splashLayout(Activity splash) {
		// First child of the content frame, which is the splash's own root layout.
		return (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void idle(long ms) {
		// Advances the looper clock by ms and runs every task that falls due by then.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void start_splashShowsBothLogosThenMainStartsTheGameAndReadsSavedPurchases() throws Exception {
		// A save of an earlier run: shovel (4th) and space key 2-4 (13th) bought.
		Context app = RuntimeEnvironment.getApplication();
		// Thirteen booleans, true only at index 3 and 12, mark the shovel and space key 2-4 as
		// bought.
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("towns7.txt", Context.MODE_PRIVATE))) {
			for (int i = 0; i < 13; i++) {
				out.writeBoolean(i == 3 || i == 12);
			}
		}
		// In-memory values are set opposite to the file, so the checks at the end prove the file
		// was loaded; isDoublePrestige goes from true to false.
		Yodo1Local.isShovel = Yodo1Local.isSpaceKey_2_4 = false;
		Yodo1Local.isDoublePrestige = true;
		try {
			GameStart.sandboxActivityFlagOff();
			// Read before building, so waits are measured from the splash's creation.
			long created = SystemClock.uptimeMillis();
			Activity splash = Robolectric.buildActivity(Drateno4GameSplashActivity.class).setup().get();
			ViewGroup layout = splashLayout(splash);
			assertEquals(1, layout.getChildCount());
			assertNotNull("channel logo drateno_4_game_logo_uc", ((ImageView) layout.getChildAt(0)).getDrawable());
			// Runs up to 1299 ms after creation; the Drateno logo must not be there yet and must
			// appear at 1300 ms.
			idle(created + 1299 - SystemClock.uptimeMillis());
			assertEquals(1, layout.getChildCount());
			idle(1);
			assertEquals("Drateno logo over the channel logo", 2, layout.getChildCount());
			assertNotNull(layout.getChildAt(1).getBackground());
			// Main is due 1300 ms after the second logo: nothing has started at +1299, and at
			// +1300 Main is started and the splash finishes, about 2600 ms after creation.
			idle(1299);
			assertNull(shadowOf(splash).peekNextStartedActivity());
			idle(1);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(Main.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.isFinishing());

			List<Activity> games = new ArrayList<>();
			((android.app.Application) app).registerActivityLifecycleCallbacks((android.app.Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] {android.app.Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
						if (method.getName().equals("onActivityCreated") && args[0] instanceof Application) {
							games.add((Activity) args[0]);
						}
						return null;
					}));
			Main main = Robolectric.buildActivity(Main.class, next).setup().get();
			Application game = Application.getInstance();
			// Exactly one game activity is created while Main is built from the splash's intent.
			assertEquals("one game activity created", List.of(game), games);
			assertSame(game, main.getCurrentActivity());
			assertTrue(game.findViewById(R.id.gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
			assertNotNull(game.findViewById(R.id.textField));
			// The GL view's root is Main's decor view, so the game's layout is shown inside Main's
			// window.
			assertSame("layout main shown in Main", main.getWindow().getDecorView(), game.findViewById(R.id.gl_surfaceview).getRootView());
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
			assertNotNull(main.yodo1local);
			assertTrue(Yodo1Local.getIsShovel());
			assertTrue(Yodo1Local.getIsSpaceKey_2_4());
			assertFalse(Yodo1Local.getIsDoublePrestige());
		} finally {
			// The flags are static, so they are reset even when an assertion fails.
			Yodo1Local.isShovel = Yodo1Local.isSpaceKey_2_4 = Yodo1Local.isDoublePrestige = false;
		}
	}

	@Test
	public void splash_skipsEachStepTurnedOffInTheConfig() {
		String main = "mainClassName=" + Main.class.getName() + "\n";

		// Channel logo off: the only child is the Drateno logo, and Main starts at 1300 ms.
		ConfigSplash.config = main + "showChannelLogo=false\nshowYodo1Logo=true\n";
		Activity splash = Robolectric.buildActivity(ConfigSplash.class).setup().get();
		ViewGroup layout = splashLayout(splash);
		assertEquals(1, layout.getChildCount());
		assertFalse("no channel logo", layout.getChildAt(0) instanceof ImageView);
		idle(1300);
		assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Drateno logo off: the channel logo stays the only child, and Main still starts at 1300
		// ms.
		ConfigSplash.config = main + "showChannelLogo=true\nshowYodo1Logo=false\n";
		splash = Robolectric.buildActivity(ConfigSplash.class).setup().get();
		layout = splashLayout(splash);
		assertTrue(layout.getChildAt(0) instanceof ImageView);
		idle(1300);
		assertEquals("no Drateno logo", 1, layout.getChildCount());
		assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splash_tomLogoFitsTheScreen() throws Exception {
		ConfigSplash.config = "mainClassName=" + Main.class.getName() + "\nshowChannelLogo=true\n";
		// Channel 16 makes the splash ask for the Tom logo, which the wrapper serves from the
		// channel logo resource.
		int shipped = ExitGameTest.payChannelId(16);
		try {
			Activity splash = Robolectric.buildActivity(ConfigSplash.class).setup().get();
			Bitmap logo = ((BitmapDrawable) ((ImageView) splashLayout(splash).getChildAt(0)).getDrawable()).getBitmap();
			// the 480x320 logo on the 800x480 screen: as high as the screen, with side margins
			assertEquals(720, logo.getWidth());
			assertEquals(480, logo.getHeight());
		} finally {
			ExitGameTest.payChannelId(shipped);
		}
	}

	@Test
	public void splash_withoutBasicConfigStaysAndStartsNothing() {
		// Without a config the splash shows no views and starts nothing, even after 10 seconds.
		ConfigSplash.config = null;
		Activity splash = Robolectric.buildActivity(ConfigSplash.class).setup().get();
		idle(10000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		assertEquals(0, splashLayout(splash).getChildCount());
	}
}
