// Stand-in for the AppConnect fee SDK's callback (com.google.pay.FeeCallBack).
package com.google.pay;

public interface FeeCallBack {
	void onStart();

	void onSuccess();

	void onResult(int resultCode, String reason);

	void onError(int errorCode, String reason);
}
