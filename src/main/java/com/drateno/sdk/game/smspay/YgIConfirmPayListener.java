/*
 * Answer of the confirm dialog: true only for its positive button; a decline, back, or a dialog
 * that could not be shown gives false.
 */
package com.drateno.sdk.game.smspay;

public interface YgIConfirmPayListener {

	void onResult(boolean isSuccess);
}
