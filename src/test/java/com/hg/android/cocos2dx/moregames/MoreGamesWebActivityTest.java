/*
 * Robolectric tests of MoreGamesWebActivity: its landscape layout and the url it loads, its button
 * that returns to the game, and its zip cache, which a background updater fills from a local HTTP
 * server and checks against an MD5 file. serve() starts the server and sets the moregames.url
 * property before the page is opened, so the updater reads the right url. The test thread changes
 * zip and md5 between openings while the server's thread answers requests from them. stop() clears
 * the property and stops the server after each test.
 */
package com.hg.android.cocos2dx.moregames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.drateno.GameStart;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgext.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The more games page, hosted by Main as the game switches to it, and its zip cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MoreGamesWebActivityTest {

	/**
	 * Expected as the source= value in every url the page loads.
	 */
	private static final String PACKAGE = "com.drateno.FW018.townsmen7newworld";

	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads these while the test thread replaces them
	 * between page openings.
	 */
	private volatile byte[] zip;
	private volatile byte[] md5;

	@Before
	public void startGame() throws Exception {
		GameStart.start();
	}

	@After
	public void stop() {
		// Clearing the property makes the next test fall back to the default url, which the first
		// test expects.
		System.clearProperty("moregames.url");
		if (server != null) {
			server.stop(0);
		}
	}

	private static MoreGamesWebActivity openMoreGames() {
		Main.switchActivity(MoreGamesWebActivity.class);
		// Runs the main-thread work that the switch posted, so the current activity is the new
		// page by the time it is read.
		ShadowLooper.idleMainLooper();
		return (MoreGamesWebActivity) Main.getInstance().getCurrentActivity();
	}

	private static WebView webView(Activity page) {
		RelativeLayout main = (RelativeLayout) page.findViewById(R.id.moregames_button).getParent();
		// The web view is taken as the second child of the button's parent, so this depends on the
		// order of views in that layout.
		return (WebView) main.getChildAt(1);
	}

	/**
	 * Builds a zip with two entries: index.html holding the given text, and an entry named by
	 * image holding the three bytes G, I, F.
	 */
	private static byte[] zipOf(String index, String image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zipOut = new ZipOutputStream(out)) {
			zipOut.putNextEntry(new ZipEntry("index.html"));
			zipOut.write(index.getBytes(StandardCharsets.UTF_8));
			zipOut.putNextEntry(new ZipEntry(image));
			zipOut.write(new byte[] {'G', 'I', 'F'});
		}
		return out.toByteArray();
	}

	private static byte[] md5Of(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b));
		}
		// Lowercase hex plus a newline gives 33 bytes, and the tests compare the cached md5 file
		// with these bytes exactly.
		return (hex + "\n").getBytes(StandardCharsets.US_ASCII);
	}

	/** Waits (bounded) for the cache updater's thread to log this. */
	private static void awaitUpdater(String message) throws InterruptedException {
		// With 400 tries 25 ms apart, it waits about 10 s at most; a log entry matches when it
		// starts with the message.
		for (int i = 0; i < 400; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MoreGamesWebActivity.TAG)) {
				if (item.msg.startsWith(message)) {
					return;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("cache updater did not log: " + message);
	}

	/** Serves zip at the path and md5 beside it (.md5 for .zip), nothing elsewhere; the more games url names the zip. */
	private void serve(String zipPath) throws Exception {
		// Port 0 lets the system pick a free port, which the url set below reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// For example, with "/Games/MoreGames.zip" the hash is served at
			// "/Games/MoreGames.md5"; any other path gets 404.
			byte[] body = path.equals(zipPath) ? zip : path.equals(zipPath.replace(".zip", ".md5")) ? md5 : null;
			// A length of -1 sends no response body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("moregames.url", "http://127.0.0.1:" + server.getAddress().getPort() + zipPath);
	}

	/** Waits for the cache updaters running now to end. */
	private static void joinUpdaters() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Updaters are found by a class-name suffix and each join is capped at 10 s; threads
			// started after this snapshot are not waited for.
			if (thread.getClass().getName().endsWith("MoreGamesCacheUpdater")) {
				thread.join(10000);
			}
		}
	}

	@Test
	public void moreGames_laidOutForLandscape_loadsPrefixUrl_buttonBackToGame() {
		MoreGamesWebActivity page = openMoreGames();

		View button = page.findViewById(R.id.moregames_button);
		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
		DisplayMetrics dm = page.getResources().getDisplayMetrics();
		// In landscape the shorter side is the height, which the button fills.
		int height = Math.min(dm.widthPixels, dm.heightPixels);
		assertEquals(height, buttonParams.height);
		// For example, a 480 px height gives a width of round(48 * 480 / 240) = 96.
		assertEquals(Math.round(48 * height / 240f), buttonParams.width); // the 48x240 button image, scaled
		assertEquals(RelativeLayout.TRUE, buttonParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		WebView web = webView(page);
		RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertEquals(R.id.moregames_button, webParams.getRules()[RelativeLayout.LEFT_OF]);

		// No moregames.url is set here, so the default prefix url is loaded.
		assertEquals("http://moregames.example.com/?source=" + PACKAGE, shadowOf(web).getLastLoadedUrl());

		button.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Main.getInstance().getCurrentActivity() instanceof Application);
		assertTrue(page.isDestroyed());
	}

	@Test
	public void buttonWithoutListener_startsGameActivityInGameOrientationAndFinishes() throws Exception {
		// The page is built directly rather than through Main, and its listener is cleared by
		// reflection.
		MoreGamesWebActivity page = Robolectric.buildActivity(MoreGamesWebActivity.class).setup().get();
		Field listener = MoreGamesWebActivity.class.getDeclaredField("mgListener");
		listener.setAccessible(true);
		listener.set(page, null); // as with moregames_webview_activity_listener "none"

		page.findViewById(R.id.moregames_button).performClick();

		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(Application.class.getName(), next.getComponent().getClassName());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
		assertTrue(page.isFinishing());
	}

	@Test
	public void zipCache_goodHashUnpackedAndLoadedNextStart_badHashLeavesCache() throws Exception {
		zip = zipOf("<html>first</html>", "back.gif");
		md5 = md5Of(zip);
		serve("/moregames.zip");
		File cache = new File(Main.getInstance().getCacheDir(), MoreGamesWebActivity.CACHE_SUBDIR);

		Main.switchActivity(MoreGamesWebActivity.class);
		// With no cache yet, the switch lands straight back on the game while the updater
		// downloads in the background.
		assertTrue(Main.getInstance().getCurrentActivity() instanceof Application); // no cache yet: back to the game
		awaitUpdater("stored moregames cache");
		assertEquals("<html>first</html>", new String(Files.readAllBytes(new File(cache, "index.html").toPath()), StandardCharsets.UTF_8));
		assertArrayEquals(md5, Files.readAllBytes(new File(cache, "md5").toPath()));

		MoreGamesWebActivity page = openMoreGames();
		// Once cached, the page loads a document whose base url is the cache folder and which
		// points to index.html with the source.
		assertEquals("file://" + cache + "/", shadowOf(webView(page)).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(webView(page)).getLastLoadDataWithBaseURL().data.contains("URL=index.html?source=" + PACKAGE));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Main.getInstance().getRequestedOrientation());
		// The updater's check must finish before zip and md5 change, so that it sees the first
		// hash.
		awaitUpdater("moregames hash is up to date.");

		byte[] goodHash = md5;
		zip = zipOf("<html>second</html>", "back.gif");
		// This hash does not match the new zip, so the first content and its hash must stay in
		// place.
		md5 = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		openMoreGames();
		awaitUpdater("md5 hash failed.");
		assertEquals("<html>first</html>", new String(Files.readAllBytes(new File(cache, "index.html").toPath()), StandardCharsets.UTF_8));
		assertArrayEquals(goodHash, Files.readAllBytes(new File(cache, "md5").toPath()));
	}

	@Test
	public void zipCache_urlKeepsItsCase_subfolderUnpacked_failedEntryStoresNoHash() throws Exception {
		zip = zipOf("<html>first</html>", "img/back.gif");
		md5 = md5Of(zip);
		// The mixed-case path shows that the url keeps its case: a lowercased path would get 404
		// from this server.
		serve("/Games/MoreGames.zip");
		File cache = new File(Main.getInstance().getCacheDir(), MoreGamesWebActivity.CACHE_SUBDIR);

		Main.switchActivity(MoreGamesWebActivity.class);
		joinUpdaters();
		assertArrayEquals(new byte[] {'G', 'I', 'F'}, Files.readAllBytes(new File(cache, "img/back.gif").toPath()));
		assertArrayEquals(md5, Files.readAllBytes(new File(cache, "md5").toPath()));

		// a file named as the folder that stays from the former cache: that entry cannot be written
		zip = zipOf("<html>second</html>", "img");
		md5 = md5Of(zip);
		openMoreGames();
		joinUpdaters();
		// The failed unpack stores no hash, and the former hash is gone as well.
		assertFalse(new File(cache, "md5").exists());
	}
}
