// Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView): a plain View with a solid fill.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private Cocos2dxEditText mTextField;
	/** Set by onPause, cleared by onResume: whether the (absent) renderer would be paused. */
	private boolean mPaused;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0x20, 0x60, 0x80));
		setFocusableInTouchMode(true);
	}

	public void setTextField(Cocos2dxEditText textField) {
		mTextField = textField;
	}

	public void onPause() {
		// Only sets a flag; the engine's view queues a pause to its renderer.
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
		invalidate();
	}
}
