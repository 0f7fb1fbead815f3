// Stand-in for the Facebook SDK 3 login behaviour type (com.facebook.SessionLoginBehavior).
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * The SDK also has SSO_ONLY.
	 */
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
