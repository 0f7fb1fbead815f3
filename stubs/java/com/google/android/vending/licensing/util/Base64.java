// Replacement for the Play licensing library's Base64 decoder (com.google.android.vending.licensing.util.Base64), decoding through android.util.Base64.
package com.google.android.vending.licensing.util;

public class Base64 {
	public static byte[] decode(String s) throws Base64DecoderException {
		if (s == null) {
			throw new Base64DecoderException("null input");
		}
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
