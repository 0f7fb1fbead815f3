/*
 * start is the shared helper other tests call to bring the game up. It turns one sandbox feature
 * flag off, builds the splash activity, advances the main looper past both logos, then builds the
 * activity named in the intent the splash started. Robolectric records started activities instead
 * of launching them, which is why start builds the next one itself. The start_showsTheGame test
 * draws the resulting window into a bitmap and saves it as a PNG.
 */
package com.drateno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.drateno.sdk.game.Drateno4GameSplashActivity;
import com.hg.android.cocos2dx.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's start, as its host runs it: the launcher splash, then the activity it asks for.
 * Run it with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameStart {

	/** The host's part: LocalActivityManager fails at SDK 35 while this flag is on. */
	public static void sandboxActivityFlagOff() throws Exception {
		// Wraps the real implementation, so only this one flag differs from its default.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Flags reads its static FEATURE_FLAGS field, so replacing that field by reflection makes
		// every later check see the fake.
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, flags);
	}

	/** Runs the splash through both logos and starts the activity it asks for. */
	public static Activity start() throws Exception {
		// Must run before any activity is built.
		sandboxActivityFlagOff();
		// setup drives the splash through create, start, resume and becoming visible.
		Activity splash = Robolectric.buildActivity(Drateno4GameSplashActivity.class).setup().get();
		System.out.println("screen: " + splash.getClass().getName() + " (channel logo)");
		// Each call advances the paused main looper clock by 1300 ms and runs what falls due; the
		// two calls match the two logos that the printed lines label.
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		System.out.println("screen: " + splash.getClass().getName() + " (Drateno logo)");
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		// The intent the splash asked to start; if it is null, the next line throws and the test
		// fails.
		Intent next = shadowOf(splash).getNextStartedActivity();
		// asSubclass throws if the named class is not an Activity.
		Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// The intent is passed on, so the activity sees the splash's extras through getIntent.
		Activity main = Robolectric.buildActivity(nextClass, next).setup().get();
		System.out.println("screen: " + main.getClass().getName());
		System.out.println("screen: " + Application.getInstance().getClass().getName() + " (layout main)");
		return main;
	}

	@Test
	public void start_showsTheGame() throws Exception {
		Activity main = start();
		// One more second lets the game's posted work run before the window is drawn.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View screen = main.getWindow().getDecorView();
		// The size comes from the laid-out decor view under the w800dp-h480dp-land qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
