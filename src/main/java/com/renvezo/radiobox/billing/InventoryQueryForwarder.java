/*
 * Receives inventory results from the service and ignores them once the helper is disposed. A
 * successful inventory is applied to the no-ad flag, then every result goes on to the helper's own
 * listener if it has one.
 */
package com.renvezo.radiobox.billing;

import android.util.Log;

class InventoryQueryForwarder implements InventoryQueryListener {
    final BillingHelper helper;

    InventoryQueryForwarder(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        Log.v("Helper", "IabHelper.onQueryInventoryFinished: " + result.isSuccess());
        if (helper.service == null)
            return;

        // Failed results skip applyInventory, so the flag keeps its last value.
        if (result.isSuccess())
            helper.applyInventory(inventory);

        if (helper.queryListener != null)
            helper.queryListener.onQueryInventoryFinished(result, inventory);
    }
}
