/*
 * The pay config is parsed on each init into a static JSON object, so every adapter instance reads
 * the one most recently loaded. A payment runs init, onPrePay, showConfirmTip and the subclass's
 * pay in that order: onPrePay and showConfirmTip both look the product up in that config, and
 * subclasses read fields such as the fee id through the key getters. The progress-dialog helpers
 * keep at most one BlockProgressDialog per adapter.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talaya.share.android.utils.RR;
import com.talaya.share.android.utils.YLog;
import com.talaya.share.utils.Xml2Json;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.drateno.sdk.game.YgBuild;

import org.json.JSONObject;

/**
 * Shared base for the SMS pay adapters. The pay config is the raw XML
 * drateno_4_game_pay_config_<publishChannel>_<payChannel>; its root holds "products" (one element
 * per product id) and "tip_hint".
 */
public abstract class YgSmsPayAdapterBase {
	private static final String TAG = "YgSmsPayAdapterBase";
	private static final String PAY_CONFIG_FILE_NAME_PREFIX = "drateno_4_game_pay_config_";

	/**
	 * Shared by all adapters. A later init for another channel replaces it, and a failed read sets
	 * it to null.
	 */
	private static JSONObject sPayConfig;

	/**
	 * onPrePay overwrites it per product and never restores the default, so on a reused adapter a
	 * product without its own title keeps the previous one.
	 */
	protected String mConfirmTitle = "提示";
	/**
	 * Holds one %d for the price, which YgSmsPayAdapterUucun formats in.
	 */
	protected String mConfirmMessage = "本次购买需支付%d元，是否确认购买？";

	protected BlockProgressDialog dialog;

	public void init(Context context, String payChannelName) {
		// Example: publish channel "abc" and pay channel "tom" give
		// drateno_4_game_pay_config_abc_tom; a null publish name becomes the text "null" inside
		// the name.
		String fileName = PAY_CONFIG_FILE_NAME_PREFIX + YgBuild.getPublishChannelName(context) + "_" + payChannelName;
		sPayConfig = Xml2Json.getJsonFromXml(context, RR.raw(context, fileName));
		// The error is only logged. The adapter stays usable, but getProductInfo then returns null
		// for every id, so onPrePay fails.
		if (sPayConfig == null) {
			YLog.e(TAG, "read pay config " + fileName + " error");
		}
	}

	public abstract void pay(Activity activity, String productId, Drateno4GameSmsPayListener listener);

	/**
	 * False when the product is unknown; otherwise takes the product's confirm title and message
	 * when they are set.
	 */
	public boolean onPrePay(Context context, String productId) {
		JSONObject payInfo = getProductInfo(productId);
		if (payInfo == null) {
			YLog.e(TAG, "getProductInfo(" + productId + ") is null");
			return false;
		}
		// optString gives "" for a missing key, so the length check keeps the current title.
		String title = payInfo.optString(getTipTitleKey());
		if (title.length() > 0) {
			mConfirmTitle = title;
		}
		String message = payInfo.optString(getTipMessageKey());
		if (message.length() > 0) {
			mConfirmMessage = message;
		}
		return true;
	}

	public void showConfirmTip(Activity activity, String productId, final YgIConfirmPayListener listener) {
		// Looks the product up again, so this also works without onPrePay; a null or finishing
		// activity is refused before any dialog is built.
		if (!canAlertConfirmDialog(activity, productId)) {
			// Answered synchronously, before returning, unlike the dialog paths.
			listener.onResult(false);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(mConfirmTitle);
		builder.setMessage(mConfirmMessage);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onResult(true);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onResult(false);
			}
		});
		// Only back or an outside touch cancels; button presses dismiss without cancelling, so the
		// listener hears one result per dialog.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onResult(false);
			}
		});
		builder.show();
	}

	protected boolean canAlertConfirmDialog(Activity activity, String productId) {
		// The null check comes first, so isFinishing is never called on null.
		return activity != null && !activity.isFinishing() && getProductInfo(productId) != null;
	}

	/**
	 * Static so it can be used without an adapter. Example: with {"products":{"p1":{"feeId":"7"}}}
	 * the id "p1" gives the inner object and "p2" gives null, as does any id when no config is
	 * loaded.
	 */
	public static JSONObject getProductInfo(String productId) {
		JSONObject products = sPayConfig == null ? null : sPayConfig.optJSONObject("products");
		return products == null ? null : products.optJSONObject(productId);
	}

	/**
	 * Null when the config or its tip_hint element is missing.
	 */
	protected JSONObject getTipHintInfoJson() {
		return sPayConfig == null ? null : sPayConfig.optJSONObject("tip_hint");
	}

	/**
	 * Key names inside a product's element; subclasses may override them to match their config.
	 */
	protected String getProductFeeIdKey() {
		return "feeId";
	}

	protected String getProductIsRepeatedKey() {
		return "isRepeated";
	}

	/**
	 * onPrePay reads the product's own confirm text under this key and the title key below.
	 */
	protected String getTipMessageKey() {
		return "confirmMessage";
	}

	protected String getTipTitleKey() {
		return "confirmTitle";
	}

	/**
	 * Builds the blocking progress dialog; showCustomProgressDialog shows it.
	 */
	protected void buildBlockProgress(Activity activity) {
		// Closes any previous dialog first, so a second build does not leave one on screen.
		closeDialog();
		dialog = new BlockProgressDialog(activity);
		dialog.setMessage("正在支付，请稍候...");
		// Not cancelable, so the back key cannot close it; only closeDialog does.
		dialog.setCancelable(false);
	}

	protected void showCustomProgressDialog() {
		// Does nothing before buildBlockProgress or after closeDialog, since closeDialog leaves
		// the field null.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when it was not showing, so each payment must build a new dialog.
		dialog = null;
	}

	/**
	 * Empty hook that BlockProgressDialog calls on focus changes; subclasses override it.
	 */
	protected void onCustomProgressDialogFocusChanged(Context context, boolean hasFocus) {
	}

	/**
	 * Counts its states for the adapters and reports its window focus changes.
	 */
	protected class BlockProgressDialog extends ProgressDialog {
		/**
		 * Starts at 0 with each new dialog; only addState raises it.
		 */
		private int state;

		BlockProgressDialog(Context context) {
			super(context);
		}

		public void addState() {
			state++;
		}

		public int getState() {
			return state;
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			// Called after super, so the platform's own handling runs first; getContext is the
			// dialog's context.
			onCustomProgressDialogFocusChanged(getContext(), hasFocus);
		}
	}
}
