package com.hg.android.cocos2dx.hgext;

/**
 * Constants of the market billing service.
 */
public class Consts {

	/** The state of a purchase as the market reports it. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/** The answer of the market to a billing request. */
	public enum ResponseCode {
		/**
		 * BillingService itself sends only RESULT_BILLING_UNAVAILABLE.
		 */
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
