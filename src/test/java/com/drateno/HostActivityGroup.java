package com.drateno;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The host's ActivityGroup: as on a device, the current activity is the one its
 * LocalActivityManager runs (Robolectric's own shadow answers only what a test set).
 */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivityGroup {

	/**
	 * The real ActivityGroup this shadow is bound to, injected by Robolectric.
	 */
	@RealObject
	private ActivityGroup group;

	@Implementation
	@Override
	protected Activity getCurrentActivity() {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
