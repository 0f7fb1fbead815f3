// Stand-in for the Play licensing library's decode error (com.google.android.vending.licensing.util.Base64DecoderException).
package com.google.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
