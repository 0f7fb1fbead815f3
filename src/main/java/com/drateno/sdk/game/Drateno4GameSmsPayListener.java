/*
 * Results of Drateno4GameSmsPay.startPay for one product; onCanceled comes from a declined confirm
 * dialog.
 */
package com.drateno.sdk.game;

public interface Drateno4GameSmsPayListener {

	void onSuccess();

	void onFailed();

	void onCanceled();
}
