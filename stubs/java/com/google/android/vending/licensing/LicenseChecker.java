// Stand-in for the Play licensing library's checker (com.google.android.vending.licensing.LicenseChecker): the server always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	/** No licence server is reachable that would license this install: the answer is always "not licensed". */
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(Policy.NOT_LICENSED);
	}
}
