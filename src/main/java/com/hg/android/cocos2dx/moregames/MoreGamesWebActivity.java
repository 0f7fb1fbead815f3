/*
 * Shows a "more games" page in a WebView beside a button that leaves for the game activity. An
 * optional listener class, named in a string resource, can take over page loading and the button
 * action. onCreate builds the layout, then either loads the configured URL directly or, when it
 * ends in .zip, shows a locally cached copy and starts a background MoreGamesCacheUpdater thread.
 * The updater compares a remote .md5 file with the stored hash, downloads and verifies the zip,
 * extracts it into the cache subdirectory and writes the hash last. The UI thread and the updater
 * share only that directory on disk, which isCacheAvailable and getCachedHash read.
 */
package com.hg.android.cocos2dx.moregames;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgutil.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A webview activity which loads the URL provided by Configuration.getMoregamesUrl()
 * or, if none is set, R.string.moregames_webview_url_prefix.
 * 
 * You can configure this activity using the string resource file:
 * orientation, see R.string.moregames_webview_source_orientation
 * target activity after the webview was finished,  R.string.moregames_webview_game_activity_class
 * listener activity, see R.string.moregames_webview_activity_listener
 * To be able to locally cache the moregames webpage,
 * the moregames URL has to point to a zip file, e.g.
 * Configuration.setMoregamesUrl("....yourdomain.../myremotemoregames.zip");
 * the zip is then downloaded and extracted to the app's cache directory.
 */
public class MoreGamesWebActivity extends Activity {

	/**
	 * Set to true in onStart and cleared by the next onResume; no other shown code reads it.
	 */
	private boolean mJustStarted = true;
	/**
	 * Created by reflection in onCreate, consulted in onCreate and onWebviewButton, and disposed
	 * and dropped in onDestroy.
	 */
	private MoreGamesActivityListener mgListener;
	private WebView webView;
	public final static String TAG = "MoreGames";
	/**
	 * Name of the folder under the app's cache directory that holds the extracted pages and the
	 * stored md5 file.
	 */
	public final static String CACHE_SUBDIR = "moregames";
	
	/**
	 * Matches only when both the device and manufacturer strings match; any exception while
	 * reading them leaves the result false.
	 */
	public static boolean is_SonyEricsson_XPeriaPlay() {
		
		boolean ret = false;
		
		try {
			
			if(android.os.Build.DEVICE.startsWith("R800") && android.os.Build.MANUFACTURER.equals("Sony Ericsson")) { 
				ret = true; 
			} 
		} catch(Exception e) { }
		
		return ret;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean orient_is_portrait;
		String foce_sourceOrientation = this.getString(R.string.xperiaplay_moregames_webview_activity_orientation);
		String sourceOrientation = this.getString(R.string.moregames_webview_source_orientation);
		
		// The device-specific resource only overrides the source orientation when it is non-empty.
		if(MoreGamesWebActivity.is_SonyEricsson_XPeriaPlay() && (!"".equals(foce_sourceOrientation))) {
			 sourceOrientation = foce_sourceOrientation;
		}
		
		// Any value other than "portrait" or "landscape" is logged and treated as landscape.
		if ("portrait".equals(sourceOrientation)) { orient_is_portrait = true; }
		else if ("landscape".equals(sourceOrientation)) { orient_is_portrait = false; }
		else {
			Log.w(TAG, "Unknown orientation: "+sourceOrientation);
			orient_is_portrait = false;
		}
				
		// The orientation is requested only when a cached index.html exists; otherwise the
		// activity keeps its default orientation.
		if(isCacheAvailable()){
			
			if (orient_is_portrait) {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			else {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			
		}
				
		// volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// check for listener
		String listener = getResources().getString(R.string.moregames_webview_activity_listener);
		if(!"none".equals(listener))
		{
			try {
				// An unchecked cast: a class that does not implement the interface fails here with
				// ClassCastException, and every failure leaves mgListener null so the default
				// behaviour runs.
				Class<? extends MoreGamesActivityListener> listenerClass = (Class<? extends MoreGamesActivityListener>) Class.forName(listener);
				mgListener = listenerClass.newInstance(); 
			} catch(ClassCastException classCastEx) {
				mgListener = null;
				Log.e(TAG, "The listener defined by moregames_webview_activity_listener must implement MoreGamesActivityListener or set to none",classCastEx );
			} catch (ClassNotFoundException classNotFoundEx) {
				mgListener = null;
				Log.e(TAG,"Cannot find listener class: " + mgListener, classNotFoundEx);
			} catch (IllegalAccessException iae) {
				mgListener = null;
				Log.e(TAG,"Cannot access listener class: " + mgListener, iae);
			} catch (InstantiationException ie){
				mgListener = null;
				Log.e(TAG, "Cannot create listener class instance (Classname: " + mgListener + ")", ie);
			}
		}
		
		// ----------------------------------------------------
		// create views and layout
		// ----------------------------------------------------
		
		// main container
		RelativeLayout main = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		main.setLayoutParams(mainLayoutParam);
		
			// button
			ImageButton btn = new ImageButton(this);
			Drawable buttonBG = getResources().getDrawable(R.drawable.moregames_button);
			
			DisplayMetrics dm = getResources().getDisplayMetrics();
			RelativeLayout.LayoutParams btnLayoutParam;
			
			int screenWidth = 0;
			int screenHeight = 0;
			
			// Width and height are taken from the display metrics regardless of current rotation,
			// so the button is sized for the chosen orientation even before the rotation has
			// happened.
			if (orient_is_portrait) {
				screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
				screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
			} else {
				screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
				screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
			}
			
			if (orient_is_portrait) {
				// Portrait: the button spans the full width and keeps the drawable's aspect ratio,
				// e.g. a 200x100 drawable on a 720 wide screen gets height round(100*720/200f) =
				// 360.
				btnLayoutParam = new RelativeLayout.LayoutParams(screenWidth, Math.round(buttonBG.getIntrinsicHeight() * screenWidth / (float)buttonBG.getIntrinsicWidth()));
			} else {
				// Landscape: the button spans the full height on the right edge, e.g. a 100x400
				// drawable on a 720 high screen gets width round(100*720/400f) = 180.
				btnLayoutParam = new RelativeLayout.LayoutParams(Math.round(buttonBG.getIntrinsicWidth() * screenHeight / (float)buttonBG.getIntrinsicHeight()), screenHeight);
				btnLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			
			btn.setId(R.id.moregames_button);
			btn.setLayoutParams(btnLayoutParam);
			btn.setBackgroundDrawable(buttonBG);
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onWebviewButton(v);
				}
				
			});
		
		main.addView(btn);
		
		// web view
		webView = new WebView(this);
		RelativeLayout.LayoutParams webViewLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// The rule refers to the button's id, so the button must carry that id, as set above, for
		// the WebView to sit below it or to its left.
		if (orient_is_portrait) {
			webViewLayoutParam.addRule(RelativeLayout.BELOW, R.id.moregames_button);
		} else {
			webViewLayoutParam.addRule(RelativeLayout.LEFT_OF, R.id.moregames_button);
		}
		
		webView.setLayoutParams(webViewLayoutParam);
		
		// enable javascript by default
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		
		// set webview client
		webView.setWebViewClient(new WebViewClient() {
			// display errors as toast message
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(MoreGamesWebActivity.this, description, Toast.LENGTH_SHORT).show();
			}
			
			// load URLs not belonging to more games into web browser
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Local pages, including the cached copy, stay in the WebView; every other URL is
				// handed to an external viewer.
				if(url != null && url.startsWith("file://")) {
					return false; // skip, load in web view
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
					return true;
				} catch(ActivityNotFoundException ex) {
					// When no app handles a store URL, the same path is retried as an http address
					// to the store's web pages.
					if(url != null && url.startsWith("market://")) {
						String httpUrl = url.replace("market://", "http://play.google.com/store/apps/");
						Intent httpIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(httpUrl));
						httpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(httpIntent);
							return true;
						} catch(ActivityNotFoundException ex2){}
						
					}
				}
				// Returning false lets the WebView load the URL itself when no external activity
				// could take it.
				return false;
			}
		});
		
		main.addView(webView);

		// ----------------------------------------------------
		// display layout
		// ----------------------------------------------------
		
		setContentView(main);
		
		// ----------------------------------------------------
		// load content
		// ----------------------------------------------------
		
		// callback to listener
		boolean handled = false;
		if(mgListener != null) {
			try {
				handled = mgListener.onCreate(webView);
			}catch(Exception ex) {
				Log.e(TAG,"Error in MoreGamesActivityListener:onCreate(), continue normal processing", ex);
				handled = false;
			}
		}
		
		// The listener returns true from onCreate when it has loaded content itself; an exception
		// counts as not handled.
		if(!handled) {

			
			String url = Configuration.getMoregamesUrl();
			if(url != null) {
				
				// The configured URL is a format string whose argument is the package name;
				// Locale.US keeps the formatting independent of the device language.
				url = String.format(Locale.US, url, this.getPackageName());
				
			} else {
				url = getResources().getString(R.string.moregames_webview_url_prefix, this.getPackageName());
			}
			
			// Without a cache the activity goes straight on to the game, but the updater still
			// starts so the cache can exist on a later launch.
			if(url.toLowerCase().endsWith(".zip")) {
				if (!loadWebViewWithCache()) {
					onWebviewButton(null);
				}
				MoreGamesCacheUpdater cacheUpdater = new MoreGamesCacheUpdater(url);
				cacheUpdater.start();
				
			}
			else {
				loadWebViewWithUrl(url);
			}	
			
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mJustStarted = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(mJustStarted) {
			mJustStarted = false;
		}
	}
	
	/**
	 * The cache counts as usable only if the folder contains index.html, whatever else it holds.
	 */
	private boolean isCacheAvailable() {
		
		boolean ret = false;
		File webview = getMoreGamesCacheDir();
		if(webview.exists()) {
			File index = new File(webview, "index.html");
			if(index.exists()) {
				ret = true;
			}
		} 
		
		return ret;
	}
	
	private boolean loadWebViewWithUrl(String url) {
		webView.loadUrl(url);
		return true;
	}
	
	private boolean loadWebViewWithCache() {
		
		if(!isCacheAvailable()) {
			return false;
		} else {
			
			// A tiny page redirects at once to index.html, passing the package name as the source
			// parameter, with back.gif as its background.
			String indexUrl = "index.html?source="+this.getPackageName();
			String data = "<html><head><meta http-equiv=\"refresh\" content=\"0 ; URL="+indexUrl+"\"></head><body style=\"background-image: url('back.gif');\"></body></html>";
			
			webView.loadDataWithBaseURL("file://"+getMoreGamesCacheDir()+"/", data, "text/html", "UTF-8", null);
			return true;
		}
	}
	
	private void onWebviewButton(View v) {
		// call onWebviewButton in listener if defined
		boolean handled = false;
		if(mgListener != null) {
			try {
				handled = mgListener.onWebviewButton(this);
			} catch(Exception ex) {
				Log.e(TAG,"Error in MoreGamesActivityListener:onWebviewButton(), continue normal processing", ex);
				handled = false;
			}
		}
		// Default action: request the game's orientation, start the activity named in resources
		// and finish this one; if the class is not found the activity just logs and stays open.
		if(!handled){
			String name = getResources().getString(R.string.moregames_webview_game_activity_class);
			try {
				
				String foce_sourceOrientation = this.getString(R.string.xperiaplay_moregames_webview_activity_orientation);
				// The device-specific landscape setting, when it applies, takes precedence over
				// the game orientation resource.
				if(MoreGamesWebActivity.is_SonyEricsson_XPeriaPlay() && ("landscape".equals(foce_sourceOrientation))) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
				
					String orientation = this.getString(R.string.moregames_webview_game_orientation);
					Log.i("MOREGAMES", "game orientation: " + orientation);
					if("portrait".equals(orientation)) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else if("landscape".equals(orientation)){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else {
						Log.w(TAG, "Unknown orientation: "+orientation);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				
				Class<?> c = Class.forName(name);
				startActivity(new Intent(this, c));
				// Finishing removes this activity, so Back from the game does not return to the
				// web page.
				finish();
			} catch(ClassNotFoundException ex) {
				Log.e(TAG, "Cannot find game activity class: "+ name, ex);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// dispose is called outside any try block, so an exception from it propagates from
		// onDestroy.
		if(mgListener != null) {
			mgListener.dispose();
			mgListener = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and only reaches the default handling when
		// there is no page to go back to.
		if((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// Caching
	// -------------------------------
	
	private File getMoreGamesCacheDir() {
		return new File(getCacheDir(), CACHE_SUBDIR);
	}
	
	/**
	 * Called from the updater thread; a missing folder or unreadable md5 file yields the empty
	 * string, and the text is lower-cased and trimmed to match the form of the downloaded hash.
	 */
	public String getCachedHash() {
		File cachedir = getMoreGamesCacheDir();
		
		if(!cachedir.exists()) 
			return "";
		
		try {
			byte[] hash;
			try (FileInputStream md5sum = new FileInputStream(new File(cachedir, "md5"))) {
				hash = readFromStream(md5sum);
			}
			return (new String(hash)).toLowerCase().trim();
		} catch(IOException ex) {
			Log.e(TAG, "get cached hash", ex);
			return "";
		}
	}
	
	/**
	 * Reads until read returns a non-positive count and returns all bytes; the caller owns and
	 * closes the stream.
	 */
	private byte[] readFromStream(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[1024];
		int len = 0;
		while((len = stream.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		byte[] result = out.toByteArray();
		out.close();
		
		return result;
	}
	
	/**
	 * Returns the whole response body, or null on any IO failure including HTTP error statuses,
	 * which getInputStream reports as exceptions.
	 */
	private byte[] download(String path) {
		// send http request
		InputStream stream = null;
		
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			
			stream = connection.getInputStream();
			byte[] response = readFromStream(stream);
			stream.close();
			return response;
		}
		catch(IOException ex) {
			Log.e(TAG, "MoreGames WebActivity: download "+path, ex);
			return null;
		}
	}
	
	/**
	 * Returns 32 lowercase hex digits, or the empty string when MD5 is unavailable.
	 */
	private String computeMd5(byte[] data) {
		
		try {
			MessageDigest MD5 = MessageDigest.getInstance("MD5");
			MD5.update(data);
			
			StringBuilder checkMD5 = new StringBuilder();
			byte[] digest = MD5.digest();

			for (byte b : digest) {
				// A negative byte still gives two digits because %x treats a Byte as unsigned,
				// e.g. -1 becomes "ff".
				checkMD5.append(String.format("%02x", b));
			}
			
			return checkMD5.toString();
		} catch(NoSuchAlgorithmException ex) {
			Log.e(TAG, "compute MD5 Hash", ex);
			return "";
		}
	}
	
	/**
	 * Runs once per activity creation when the URL names a zip, on a separate low-priority thread,
	 * and touches only the cache folder and the network.
	 */
	private class MoreGamesCacheUpdater extends Thread {
		
		private final String url;
		
		public MoreGamesCacheUpdater(String url) {
			this.setPriority(MIN_PRIORITY);
			this.url = url;
		}
		
		@Override
		public void run() {
			
			Log.i(TAG, "start downloading "+url);
			
			// check hash
			byte[] md5data = download(url.replaceAll("(?i)\\.zip", ".md5"));
			if(md5data == null){
				Log.e(TAG, "failed to load moregames md5 hash.");
				return;
			} 
			String md5_expected = (new String(md5data).toLowerCase().trim());
			// A matching stored hash means the cache already holds this zip, so no download
			// happens.
			if(md5_expected.equals(getCachedHash())) {
				Log.i(TAG, "moregames hash is up to date.");
				return;
			}
			
			// download zip
			byte[] zipdata = download(url);
			if(zipdata == null) {
				Log.e(TAG, "failed to load moregames cache.");
				return;
			}
				
			// The zip is accepted only if its computed hash equals the published one; otherwise
			// the old cache is left untouched.
			String md5_computed = computeMd5(zipdata).toLowerCase().trim();
			if(!md5_expected.equals(md5_computed)) {
				Log.e(TAG,"md5 hash failed. Has "+md5_computed+", expected: "+md5_expected);
				return;
			}
			
			// deleting older directory
			File cachedir = getMoreGamesCacheDir();
			// The old cache is removed only after the new zip has been verified, so a failed
			// download never costs the existing copy.
			if(cachedir.exists()){
				for(File file : cachedir.listFiles()) {
					file.delete();
				}
				cachedir.delete();
			}
			
			// create new directory
			cachedir.mkdirs();
			
			// reading zip
			try {
				ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(zipdata));
				byte[] buffer = new byte[1024];
				ZipEntry entry;
				
				while((entry = zipStream.getNextEntry()) != null) {
					if(!entry.isDirectory()) {
						try {
							File file = new File(cachedir,entry.getName());
							// reject entries that would be written outside the cache directory
							if(!file.getCanonicalPath().startsWith(cachedir.getCanonicalPath() + File.separator)) {
								throw new IOException("zip entry outside of cache directory");
							}
							
							// Entries may lie in subfolders without their own directory entries,
							// so parent folders are created on demand.
							file.getParentFile().mkdirs();
							FileOutputStream fileStream = new FileOutputStream(file);
							try {
								int len = 0;
								
								// zipStream.read returns data only for the current entry, ending
								// at the entry's end.
								while((len = zipStream.read(buffer)) > 0) {
									fileStream.write(buffer, 0, len);
								}
							} finally {
								fileStream.close();
							}
							
						} catch (IllegalArgumentException iaex) {
							// without its hash the incomplete cache is downloaded again next time
							Log.e(TAG, "store moregames zip #"+entry.getName(), iaex);
							return;
						} catch (IOException ioex) {
							Log.e(TAG,"store moregames zip #"+entry.getName(), ioex);
							return;
						}
					}
					// Directory entries are skipped, but every entry is closed before moving to
					// the next.
					zipStream.closeEntry();
				}
			} catch (IOException ex) {
				Log.e(TAG, "store moregames zip", ex);
				return;
			}
			
			// store hash
			try {
				// The hash is written only after every entry has been extracted, so its presence
				// marks a complete cache for later getCachedHash checks.
				FileOutputStream fileStream = new FileOutputStream(new File(cachedir, "md5"));
				fileStream.write(md5data);
				fileStream.close();
			} catch (IOException ex) {
				Log.e(TAG, "store moregames md5", ex);
				return;
			}
			
			Log.i(TAG, "stored moregames cache. hash="+md5_computed+", size="+zipdata.length);
		}
		
	}
}
