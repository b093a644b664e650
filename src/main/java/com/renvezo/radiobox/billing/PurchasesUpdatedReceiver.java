/*
 * Broadcast receiver that re-queries owned items through the helper on any purchase-update intent;
 * the query does nothing if the helper has no service.
 */
package com.renvezo.radiobox.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class PurchasesUpdatedReceiver extends BroadcastReceiver {
    final BillingHelper helper;

    PurchasesUpdatedReceiver(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("Helper", "BroadcastReceiver.onReceive: " + intent);
        helper.queryInventory(null);
    }
}
