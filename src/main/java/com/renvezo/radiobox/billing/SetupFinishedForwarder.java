/*
 * Relays setup completion to the caller's listener unless the helper was disposed before the
 * service answered. The listener is called without a null check, so one must be supplied.
 */
package com.renvezo.radiobox.billing;

import android.util.Log;

class SetupFinishedForwarder implements SetupFinishedListener {
    final BillingHelper helper;
    final SetupFinishedListener listener;

    SetupFinishedForwarder(BillingHelper helper, SetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Log.v("Helper", "IabHelper.onIabSetupFinished: " + result.isSuccess());
        if (helper.service == null)
            return;

        listener.onSetupFinished(result);
    }
}
