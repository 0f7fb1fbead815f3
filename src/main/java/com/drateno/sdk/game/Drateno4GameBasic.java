/*
 * A lazily created singleton forwards resume, pause and exit to whatever basic adapter
 * YgChannelAdapterFactory returns for the given context, and answers channel-name queries through
 * YgBuild and that factory. It remembers the last resumed activity, a music flag and a main-thread
 * handler. destroy tears down the channel and every registered instance, then drops the singleton,
 * so the next getInstance starts from fresh fields. GameExitUtil is a standalone helper that turns
 * a confirm dialog into one onGameExit call.
 */
package com.drateno.sdk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.channel.YgChannelAdapterFactory;
import com.drateno.sdk.game.instance.manage.YgInstanceManage;

/**
 * Entry point of the game side: channel names, the current basic adapter and the activity
 * lifecycle it forwards to it.
 */
public class Drateno4GameBasic {
	/**
	 * Null before the first getInstance and again after destroy; isDestroyed reports exactly that.
	 */
	private static Drateno4GameBasic instance = null;

	private Activity mCurrentActivity;
	/**
	 * Starts true in each new singleton, so destroy resets it; nothing here reads it besides the
	 * getter.
	 */
	private boolean isMusicAvailable = true;
	/**
	 * Bound to the main looper at construction, so anything posted through getMainHandler runs on
	 * the UI thread, whichever thread posts it.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public interface Drateno4GameExitListener {
		void onGameExit(boolean isExit);
	}

	public static Drateno4GameBasic getInstance() {
		if (instance == null) {
			instance = new Drateno4GameBasic();
		}
		return instance;
	}

	public static boolean isDestroyed() {
		return instance == null;
	}

	private Drateno4GameBasic() {
	}

	/**
	 * Order: channel state first, then the registered singletons, then this instance; afterwards
	 * getInstance builds a new object whose current activity is null.
	 */
	public void destroy() {
		YgChannelAdapterFactory.getInstance().destroyChannel();
		YgInstanceManage.getInstance().destroy();
		instance = null;
	}

	public void onResume(Activity activity) {
		// Set before the adapter lookup, so getCurrentActivity follows resumes even when the
		// channel has no basic adapter.
		mCurrentActivity = activity;
		// The adapter is fetched from the factory on every call, not kept here; a null adapter
		// makes the call do nothing.
		YgBasicAdapterBase adapter = getCurBasicAdapter(activity);
		if (adapter != null) {
			adapter.onResume(activity);
		}
	}

	/**
	 * mCurrentActivity is not cleared here, so after a pause it still points at the paused
	 * activity.
	 */
	public void onPause(Activity activity) {
		YgBasicAdapterBase adapter = getCurBasicAdapter(activity);
		if (adapter != null) {
			adapter.onPause();
		}
	}

	public String getPublishChannelName(Context context) {
		return YgBuild.getPublishChannelName(context);
	}

	public String getPayChannelName(Context context) {
		return YgChannelAdapterFactory.getInstance().getPayChannelName(context);
	}

	/**
	 * Answers the pay channel name, not the publish channel name.
	 */
	public String getChannelName(Context context) {
		return getPayChannelName(context);
	}

	public YgBasicAdapterBase getCurBasicAdapter(Context context) {
		return YgChannelAdapterFactory.getInstance().getBasicAdapter(context);
	}

	/**
	 * Without a basic adapter the listener is never called, so a caller waiting on it gets no
	 * answer.
	 */
	public void exitGame(Activity activity, Drateno4GameExitListener listener) {
		YgBasicAdapterBase adapter = getCurBasicAdapter(activity);
		if (adapter != null) {
			adapter.exitGame(activity, listener);
		}
	}

	public boolean isMusicAvailable() {
		return isMusicAvailable;
	}

	public void setMusicAvailability(boolean isMusicAvailable) {
		this.isMusicAvailable = isMusicAvailable;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public Context getContext() {
		return Drateno4GameApplicaton.getContext();
	}

	public Handler getMainHandler() {
		return mMainHandler;
	}

	/**
	 * Shares no state with the singleton; its methods are static and need a live activity for the
	 * dialog.
	 */
	public static class GameExitUtil {

		/**
		 * Confirm reports onGameExit(true); cancel, or leaving the dialog with back, reports
		 * onGameExit(false).
		 */
		public static void showExitConfirm(Activity activity, String title, String message,
				final Drateno4GameExitListener listener) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					report(listener, true);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					report(listener, false);
				}
			});
			// Back or a touch outside cancels the dialog, while a button press dismisses it
			// without cancelling, so each way out reports once.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					report(listener, false);
				}
			});
			// show must run on the UI thread.
			builder.show();
		}

		private static void report(Drateno4GameExitListener listener, boolean isExit) {
			// A null listener is allowed, which turns the dialog into a plain notice.
			if (listener != null) {
				listener.onGameExit(isExit);
			}
		}
	}
}
