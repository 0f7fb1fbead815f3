// Stand-in for the China Mobile game billing SDK (cn.cmgame.billing.api.GameInterface): init (logged) and its exit dialog; no billing is called.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class GameInterface {
	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface AnimationCompleteCallback {
		void onAnimationCompleted(boolean isMusicEnabled);
	}

	/** Logs the call under tag GameInterface (the SDK's setup has nothing else to show here). */
	public static void initializeApp(Activity activity) {
		Log.i("GameInterface", "initializeApp");
	}

	/** The SDK's exit question: confirm gives onConfirmExit, cancel or back onCancelExit. */
	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity)
				.setMessage("Exit the game?")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancelExit())
				.setOnCancelListener(dialog -> callback.onCancelExit())
				.show();
	}
}
