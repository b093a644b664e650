/*
 * Reads the inventory on whatever thread runs it and hands the outcome to the handler's thread
 * through DeliverResultTask. A BillingResultException becomes a failed result with a null
 * inventory. An IllegalStateException ends the task with no callback at all.
 */
package com.renvezo.radiobox.billing;

import android.os.Handler;

import java.util.List;

/**
 * Queries the inventory and passes the result to an {@link InventoryQueryListener}
 */
class QueryInventoryTask implements Runnable {
    final BillingService service;
    final boolean querySkuDetails;
    /**
     * Raw list passed unchanged to getInventory; the helper passes null when no single SKU was
     * named.
     */
    final List skus;
    final InventoryQueryListener listener;
    final Handler handler;

    /**
     * Constructor establishes query task
     * @param service the {@link BillingService} instance
     * @param querySkuDetails passed on to the inventory query
     * @param skus list of SKUs passed on to the inventory query, or <code>null</code>
     * @param listener the {@link InventoryQueryListener} instance or <code>null</code> if fire and forget
     * @param handler handler the result is posted to
     */
    QueryInventoryTask(BillingService service, boolean querySkuDetails,
                              List skus, InventoryQueryListener listener, Handler handler) {
        this.service = service;
        this.querySkuDetails = querySkuDetails;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * Reads the inventory and posts the result to the handler
     */
    @Override
    public void run() {
        BillingResult result;
        Inventory inventory;
        try {
            inventory = service.getInventory(querySkuDetails, skus);
            result = new BillingResult(0,
                    "Inventory refresh successful.");
        }
        catch (BillingResultException e) {
            // Keeps the service's own result code and message, so the listener sees why the read
            // failed.
            result = e.result;
            inventory = null;
        }
        catch (IllegalStateException e) {
            service.dispose();
            return;
        }
        service.dispose();

        // Nothing is posted if the service is flagged disposed at this point, or if no listener
        // was given.
        if (service.disposed)
            return;

        if (listener != null)
            handler.post(new DeliverResultTask(this, result, inventory));
    }
}
