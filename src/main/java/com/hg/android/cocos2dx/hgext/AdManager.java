/*
 * Places offline banner images and shows the ad opt-in dialog for the native game, addressing each
 * ad location by an integer that indexes the AdSpots enum. Static wrappers forward to a lazily
 * created singleton, and most of them post that work to the UI thread first. mapMetaSpot turns the
 * generic BANNER_TOP and BANNER_BOTTOM spots into phone or tablet spots by comparing screen width
 * with a 728 dp banner. setPosition stores anchor and margin data per spot, and
 * requestOfflineBanner reads it when adding an ImageView to the activity's RelativeLayout. Dialog
 * button presses go back to native code through the jni-prefixed native methods.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgutil.Configuration;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdManager {
	/*
	 * singleton methods
	 */
	private static AdManager sharedInstance = null;
	
	/**
	 * Creates the instance on first call and returns that same one until disposeInstance clears
	 * the static reference.
	 */
	public static AdManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new AdManager();
		} 
		return sharedInstance;
	}
	
	private void setupInstance() {
	}
	
	/**
	 * After this the next sharedInstance call builds a fresh manager, whose offline banner and
	 * position maps start empty.
	 */
	private void disposeInstance() {
		sharedInstance = null;
	}

	/*
	 * helper classes and enums
	 */
	private enum AdErrors {
		AD_ERROR_NO_ERROR,
		AD_ERROR_NO_IDENTIFIER,
		AD_ERROR_NETWORK,
		AD_ERROR_NO_FILL,
		AD_ERROR_INVALID_REQUEST,
		AD_ERROR_UNKNOWN
	}
	
	/**
	 * The ordinal is the spot number shared with native code: convertAdSpot indexes values() by it
	 * and mapMetaSpot returns ordinal(). Reordering or inserting constants changes which spot each
	 * number means.
	 */
	private enum AdSpots {
		PHONE_BANNER_TOP,
		PHONE_BANNER_BOTTOM,
		TABLET_BANNER_TOP,
		TABLET_BANNER_BOTTOM,
		INTERSTITIAL_GAME_START,
		INTERSTITIAL_LEVEL_START,
		BANNER_TOP,
		BANNER_BOTTOM
	}
	
	/**
	 * Layout request for one spot. anchor is a bit mask of the ANCHOR_ values, the four margins
	 * become view padding in setLayoutParams, and mapMetaSpot subtracts xOffset from the screen
	 * width it compares against.
	 */
	private static class positionData {
		public int anchor;
		public int marginLeft;
		public int marginTop;
		public int marginRight;
		public int marginBottom;
		public int xOffset;
		public int yOffset;
		
		public positionData(int anchor, int mLeft, int mTop, int mRight, int mBottom, int mOffsetX, int mOffsetY) {
			this.anchor = anchor;
			this.marginLeft  = mLeft;
			this.marginTop = mTop;
			this.marginRight = mRight;
			this.marginBottom = mBottom;
			this.xOffset = mOffsetX;
			this.yOffset = mOffsetY;
		}
		
	}
		
	/*
	 * member variables
	 */
	private int ANCHOR_HCENTER = 1;
	/**
	 * The bits combine with OR, and setLayoutParams tests left before right and top before bottom.
	 * For example 4|8|16 = 28 gives parent-left and parent-top. The center bits are never tested,
	 * so a mask with neither side bit set for an axis is centered on that axis.
	 */
	private int ANCHOR_VCENTER = 2;
	private int ANCHOR_LEFT    = 4;
	private int ANCHOR_RIGHT   = 8;
	private int ANCHOR_TOP     = 16;
	private int ANCHOR_BOTTOM  = 32;
	
	/**
	 * Holds at most one view per resolved phone or tablet spot. An entry here makes
	 * requestOfflineBannerInstance return early, and it is the view that
	 * setOfflineBannerVisibilityInstance toggles.
	 */
	private HashMap<AdSpots, ImageView> offlineBanner = new HashMap<AdSpots, ImageView>();
	/**
	 * setPositionInstance can store the same entry twice, once under the raw spot and once under
	 * its resolved spot.
	 */
	private HashMap<AdSpots, positionData> adPosition = new HashMap<AdSpots, positionData>();
	
	private Activity mActivity;
	private boolean prepareInterstitial = false;
	
	/*
	 * native dialog callbacks (implemented in native layer)
	 */
	public native void jniOnRequestEnableAds(boolean enjoyedGame);
	public native void jniOnRequestPurchaseNoAds(boolean enjoyedGame);
	
	/**
	 * Implemented in native code and reached through JNI; adSpot is the enum ordinal.
	 */
	public native void jniOnReceiveAd(int adSpot);
	public native void jniOnFailedToReceiveAd(int adSpot, int error);
	public native void jniOnDismissAd(int adSpot);
	public native void jniOnAdVisibilityChanged(int adSpot, boolean visible);

	/*
	 * ad management methods
	 */
	public AdManager() {
		this.mActivity = Cocos2dxActivity.getInstance();
	}
	
	public void prepareAdInstance(final int adSpot, final int metaSpot, final String identifier) {
	}
	
	private void requestAdInstance(final int adSpot, final int metaSpot, final String identifier) {
	}
	
	public void forgetInterstitial() {
	}
	
	public static boolean isInterstitialReady() {
		return false;
	}
	
	/**
	 * Builds and shows the dialog inside runOnUiThread, because Android views may only be touched
	 * from the UI thread. Button 1 is always the neutral button and calls jniOnRequestEnableAds.
	 * Button 2 is added as the positive button only when its label is non-empty and calls
	 * jniOnRequestPurchaseNoAds. Both pass fForce through unchanged. fButton2 must not be null,
	 * since length() is called on it.
	 */
	private static void showForceAdsDialog(final String fTitle, final String fMessage, final String fButton1, final String fButton2, final boolean fForce) {
		Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				// The dialog is not cancelable, so back or an outside touch cannot close it; the
				// user has to press a button.
				dialog.setCancelable(false);
				dialog.setTitle(fTitle);
				dialog.setMessage(fMessage);
				dialog.setNeutralButton(fButton1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AdManager.sharedInstance().jniOnRequestEnableAds(fForce);
					}
				}).create();
				if (fButton2.length() > 0){
					dialog.setPositiveButton(fButton2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							AdManager.sharedInstance().jniOnRequestPurchaseNoAds(fForce);
						}
					});
				}

				// Consumes only the first Search key press (repeat count 0); every other key and
				// any repeat returns false for default handling.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							if (event.getRepeatCount() == 0) {
								return true;
							}
						}
						return false;
					}
				});
				dialog.show();
			}
		});
		return;
	}
	
	/**
	 * Builds wrap-content params and places the view top-center when no position is stored. The
	 * margins are set as padding on the view itself, not as layout margins, so they inset the
	 * image inside its own bounds; the method therefore changes the view as well as returning
	 * params.
	 */
	private RelativeLayout.LayoutParams setLayoutParams(View view, positionData posData) {
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (posData == null) {
			// default position
			layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			// assemble position information
			int anchor = posData.anchor;
			if ((ANCHOR_LEFT & anchor) == ANCHOR_LEFT) {
				layParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if ((ANCHOR_RIGHT & anchor) == ANCHOR_RIGHT){
				layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			if ((ANCHOR_TOP & anchor) == ANCHOR_TOP) {
				layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if ((ANCHOR_BOTTOM & anchor) == ANCHOR_BOTTOM){
				layParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
			} else {
				layParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			// set margins
			view.setPadding(posData.marginLeft, posData.marginTop, posData.marginRight, posData.marginBottom);
		}
		return layParams;
	}
	
	private void setAdVisibilityInstance(final int adSpot, final boolean visibility) {
	}
	
	/**
	 * The number goes through mapMetaSpot and then convertAdSpot, so a generic BANNER_TOP becomes
	 * the phone or tablet spot that the current width selects. Only the four phone and tablet
	 * spots get an image; any other spot leaves resource at 0 and nothing is added. An existing
	 * view makes the method return early, without changing that view's visibility.
	 */
	private void requestOfflineBannerInstance(int adSpotNumber, boolean visibility) {
		AdSpots adSpot = convertAdSpot(mapMetaSpot(adSpotNumber));
		if (offlineBanner.get(adSpot) != null) {
			return;
		}
		int resource = 0;
		switch (adSpot){
			case PHONE_BANNER_TOP :
			case PHONE_BANNER_BOTTOM : resource = R.drawable.offline_banner_phone; break;
			case TABLET_BANNER_TOP :
			case TABLET_BANNER_BOTTOM : resource = R.drawable.offline_banner_tablet; break;
			default :  ;
		}
		if (resource != 0) {
			// Requires the current activity to contain a RelativeLayout with id layout; the cast
			// fails otherwise.
			RelativeLayout layout = (RelativeLayout) Application.getInstance().findViewById(R.id.layout);
			ImageView view = new ImageView(Application.getInstance());
			view.setImageResource(resource);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = (Activity) Cocos2dxActivity.getContext();
					// The value none, in any letter case, turns clicks off. A null value falls
					// back to a fixed store page, and anything else is opened with a VIEW intent.
					String url = Configuration.getOfflineBannerUrl();
					if (!"none".equalsIgnoreCase(url)) {
						if (url == null) {
							url = "http://play.google.com/store/apps/developer?id=SampleDeveloper";
						}
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}
			});
			// The lookup uses the resolved spot, which setPositionInstance also fills, so a
			// position set for BANNER_TOP applies to the tablet or phone banner it resolves to.
			layout.addView(view, setLayoutParams(view, adPosition.get(adSpot)));
			if (visibility) {
				view.setVisibility(View.VISIBLE);
				view.setClickable(true);
			} else {
				view.setVisibility(View.GONE);
				view.setClickable(false);
			}
			offlineBanner.put(adSpot, view);
		}
	}
	
	/**
	 * Resolves the spot the same way creation does. A spot with no created view is ignored.
	 */
	private void setOfflineBannerVisibilityInstance(int adSpotNumber, boolean visibility) {
		AdSpots adSpot = convertAdSpot(mapMetaSpot(adSpotNumber));
		ImageView view = offlineBanner.get(adSpot);
		if (view != null) {
			if (visibility) {
				view.setVisibility(View.VISIBLE);
				view.setClickable(true);
			} else {
				view.setVisibility(View.GONE);
				view.setClickable(false);
			}
		}
	}
	
	/**
	 * When mapMetaSpot resolves the spot to a different one, the same positionData object is
	 * stored under both. Example: BANNER_TOP (6) on a wide screen is stored under 6 and also under
	 * TABLET_BANNER_TOP (2). The first put happens before mapMetaSpot runs, so the new xOffset
	 * already affects its width test.
	 */
	private void setPositionInstance(int adSpot, int anchor, int marginLeft, int marginTop, int marginRight, int marginBottom, int xOffset, int yOffset) {
		positionData data = new positionData(anchor, marginLeft, marginTop, marginRight, marginBottom, xOffset, yOffset);
		adPosition.put(convertAdSpot(adSpot), data);
		int realSpot = AdManager.mapMetaSpot(adSpot);
		if (realSpot != adSpot) {
			adPosition.put(convertAdSpot(realSpot), data);
		}
	}
	
	/**
	 * Out-of-range numbers, negatives included, fall back to PHONE_BANNER_TOP instead of throwing;
	 * for example 8 and -1 both give spot 0.
	 */
	private static AdSpots convertAdSpot(int adSpotNumber) {
		AdSpots[] AdSpotsArray = AdSpots.values();
		if ((adSpotNumber>=0)&&(adSpotNumber<AdSpotsArray.length)) {
			return AdSpotsArray[adSpotNumber];
		} else {
			return AdSpots.PHONE_BANNER_TOP;
		}
	}
	
	/*
	 * static wrapper methods
	 */
	public static void setup() {
		sharedInstance().setupInstance();
	}
	
	/**
	 * When no instance exists yet, this first creates one and then drops it.
	 */
	public static void dispose() {
		sharedInstance().disposeInstance();
	}
	
	/**
	 * Calls sharedInstance, so it creates the singleton if needed, and reads the xOffset stored
	 * under the input spot, using 0 when none is stored. Before the decor view is laid out its
	 * width is 0, so both generic banner spots resolve to the phone spot. Every spot other than
	 * BANNER_TOP and BANNER_BOTTOM maps to itself.
	 */
	public static int mapMetaSpot(int adSpot) {
		AdSpots inputSpot = convertAdSpot(adSpot);
		AdSpots outputSpot;
		int xOffset = 0;
		int yOffset = 0;
		positionData data = sharedInstance().adPosition.get(inputSpot);
		if (data != null) {
			xOffset = data.xOffset;
			yOffset = data.yOffset;
		}
		switch (inputSpot) {
			case BANNER_TOP :
			case BANNER_BOTTOM : {
				DisplayMetrics dm = new DisplayMetrics();
				Application.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
				float dp = dm.density;
				float dpWidth = 728 * dp;
				// The tablet spot is picked when its 728dp banner fits beside xOffset. Example: a
				// 1280 pixel wide decor at density 2 (1456 pixels needed) gives PHONE.
				if (dpWidth < Application.getInstance().getWindow().getDecorView().getWidth() - xOffset) {
					outputSpot = (inputSpot == AdSpots.BANNER_TOP) ? AdSpots.TABLET_BANNER_TOP : AdSpots.TABLET_BANNER_BOTTOM; 
				} else {
					outputSpot = (inputSpot == AdSpots.BANNER_TOP) ? AdSpots.PHONE_BANNER_TOP : AdSpots.PHONE_BANNER_BOTTOM;
				}
				break;
			}
			case INTERSTITIAL_LEVEL_START:
				outputSpot = AdSpots.INTERSTITIAL_LEVEL_START;
				break;
			default:
				outputSpot = inputSpot;
		}
		return outputSpot.ordinal();
	}
	
	/**
	 * This wrapper and the four below it post to the UI thread and return before the work runs,
	 * unless the caller is already on the UI thread, where runOnUiThread runs it at once. Posted
	 * calls run in posting order.
	 */
	public static void prepareAd(final int adSpot, final int metaSpot, final String identifier) {
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().prepareAdInstance(adSpot, metaSpot, identifier);
			}
		});
	}
	
	public static void requestAd(final int adSpot, final int metaSpot, final String identifier) {
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().requestAdInstance(adSpot, metaSpot, identifier);
			}
		});
	}
	
	public static void setAdVisibility(final int adSpot, final boolean visibility) {
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().setAdVisibilityInstance(adSpot, visibility);
			}
		});
	}
	
	/**
	 * Always creates the banner hidden; a later setOfflineBannerVisibility call, queued after it,
	 * shows the banner.
	 */
	public static void requestOfflineBanner(final int adSpot) {
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().requestOfflineBannerInstance(adSpot, false);
			}
		});
	}
	
	public static void setOfflineBannerVisibility(final int adSpot, final boolean visibility) {
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.sharedInstance().setOfflineBannerVisibilityInstance(adSpot, visibility);
			}
		});
	}

	/**
	 * Unlike the other wrappers, this one runs on the caller's thread and writes adPosition
	 * directly, and the UI-thread tasks later read that map.
	 */
	public static void setPosition(int adSpot, int anchor, int marginLeft, int marginTop, int marginRight, int marginBottom, int xOffset, int yOffset) {
		sharedInstance().setPositionInstance(adSpot, anchor, marginLeft, marginTop, marginRight, marginBottom, xOffset, yOffset);
	}
	
	public static int getAdWidth(int adSpot) {
		AdSpots spot = convertAdSpot(mapMetaSpot(adSpot));
		int ret = 0;
		switch (spot) {
			default : ;
		}
		return ret;
	}
	
	public static int getAdHeight(int adSpot) {
		AdSpots spot = convertAdSpot(mapMetaSpot(adSpot));
		int ret = 0;
		switch (spot) {
			default : ;
		}
		return ret;
	}
}
