// Stand-in for the China Mobile game billing SDK's splash animation (cn.cmgame.billing.ui.OpeningAnimation): a solid view that completes after 1.3 s.
package cn.cmgame.billing.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import cn.cmgame.billing.api.GameInterface;

public class OpeningAnimation extends View {
	private static final long DURATION_MS = 1300;

	private final GameInterface.AnimationCompleteCallback mCallback;
	/** Reports completion with music on: the stand-in asks nothing. */
	private final Runnable mComplete = new Runnable() {
		public void run() {
			if (mCallback != null) {
				mCallback.onAnimationCompleted(true);
			}
		}
	};

	public OpeningAnimation(Context context, boolean option, GameInterface.AnimationCompleteCallback callback) {
		super(context);
		mCallback = callback;
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(mComplete, DURATION_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mComplete);
		super.onDetachedFromWindow();
	}

	public void destroySplash() {
		removeCallbacks(mComplete);
	}
}
