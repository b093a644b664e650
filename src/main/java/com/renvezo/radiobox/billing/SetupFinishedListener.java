/*
 * Callback invoked once billing setup ends, with its result.
 */
package com.renvezo.radiobox.billing;

public interface SetupFinishedListener {
	public void onSetupFinished(BillingResult result);
}
