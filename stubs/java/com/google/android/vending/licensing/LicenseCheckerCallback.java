// Stand-in for the Play licensing library's result callback (com.google.android.vending.licensing.LicenseCheckerCallback).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
