/*
 * Runnable posted to a handler so that an inventory result reaches the task's listener on that
 * handler's thread; it holds the result and the inventory until it runs.
 */
package com.renvezo.radiobox.billing;

class DeliverResultTask implements Runnable {
    final QueryInventoryTask task;
    final BillingResult result;
    final Inventory inventory;

    DeliverResultTask(QueryInventoryTask task, BillingResult result, Inventory inventory) {
        this.task = task;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public void run() {
        task.listener.onQueryInventoryFinished(result, inventory);
    }
}
