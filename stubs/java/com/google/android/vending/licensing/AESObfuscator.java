// Stand-in for the Play licensing library's obfuscator (com.google.android.vending.licensing.AESObfuscator): keeps nothing, the stand-in policy stores no licence.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
