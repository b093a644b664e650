/*
 * Callback for the outcome of a purchase flow, with its result and purchase.
 */
package com.renvezo.radiobox.billing;

public interface PurchaseFinishedListener {
	public void onPurchaseFinished(BillingResult result, Purchase info);
}
