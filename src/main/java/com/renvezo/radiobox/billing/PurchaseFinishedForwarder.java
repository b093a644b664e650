/*
 * Sits between the service and the caller's purchase listener. It drops the callback after
 * disposal and passes failures straight through. On success it turns ads off for a no-ad SKU
 * before notifying the caller.
 */
package com.renvezo.radiobox.billing;

import android.util.Log;

class PurchaseFinishedForwarder implements PurchaseFinishedListener {
    final BillingHelper helper;
    final PurchaseFinishedListener listener;

    PurchaseFinishedForwarder(BillingHelper helper, PurchaseFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.v("Helper", "IabHelper.onIabPurchaseFinished: " + result.isSuccess());
        if (helper.service == null)
            return;
        // On failure the purchase is not handled and the flag is untouched; listener is called
        // without a null check, so one must be supplied.
        if (!result.isSuccess()) {
            listener.onPurchaseFinished(result, purchase);
            return;
        }

        helper.handlePurchase(purchase);

        Log.v("Helper", "Purchase successful: " + purchase.sku);
        if (helper.isNoAdSku(purchase.sku))
            helper.application.setNoAd(true);

        listener.onPurchaseFinished(result, purchase);
    }
}
