/*
 * Drives in-app billing for one activity: startSetup creates the BillingService, and the query,
 * purchase and activity-result calls hand work to it through forwarder objects. Those forwarders
 * read the package-private fields and drop callbacks once dispose has nulled service, so service
 * also serves as the set-up flag. Owning any SKU with the prefix radiobox.noad. turns the
 * application's no-ad flag on. register and unregister attach and detach a receiver that
 * re-queries the inventory on purchase updates.
 */
package com.renvezo.radiobox.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.renvezo.radiobox.Application;

import java.util.Collections;
import java.util.List;

public class BillingHelper {
    /**
     * Holds only a middle piece of the key; the constructor wraps it, and startSetup appends two
     * more pieces.
     */
    private String publicKey = "ITQGUJlrkWfA6s3xYUyUQjNH5F2B3M9PC37y9qIE/XA7lDnR5a/1qep5frZtDIVcRcAHlXCdKGNee2uS";
    private final Activity activity;
    private final IntentFilter purchaseFilter;
    private final BroadcastReceiver purchaseReceiver;

    final Application application;
    final InventoryQueryListener queryListener;
    BillingService service;

    public BillingHelper(Activity activity, InventoryQueryListener listener) {
        this.activity = activity;
        this.application = (Application) activity.getApplication();

        // the key is assembled from several parts
        this.publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh0xdveN5vld36eaS3uSIzapCpXp0s7jkB6mf"
                + publicKey + "OzxpnaZiHNHga7sQqe/etl2wSRJUtpwS5lpvRZJCynSBj6CvHm63ew2AVTJnQOWSp3/54mcEFu7l8pBR";

        this.queryListener = listener;

        this.purchaseFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        this.purchaseReceiver = new PurchasesUpdatedReceiver(this);
    }

    /**
     * Any owned SKU with the no-ad prefix gives true, otherwise false, so an inventory without one
     * switches ads back on. For example, [radiobox.noad.year, other] gives true and an empty list
     * gives false.
     */
    void applyInventory(Inventory inventory) {
        boolean noAd = false;
        List<String> skus = inventory.getAllOwnedSkus();
        for (String sku: skus)
            if (sku.startsWith("radiobox.noad."))
                noAd = true;

        application.setNoAd(noAd);
    }

    boolean handlePurchase(final Purchase purchase) {
        String payload = purchase.payload;

        return true;
    }

    final boolean isNoAdSku(String sku) {
        return sku.startsWith("radiobox.noad.");
    }

    /**
     * Clears the service's state by hand and unbinds only if both a connection and a context
     * remain. It then nulls the helper's field, so late callbacks are ignored and startSetup can
     * run again. A second call does nothing.
     */
    public void dispose() {
        BillingService service = this.service;
        if (service != null) {
            if (service.debugLog)
                Log.d(service.debugTag, "Disposing.");
            service.setupDone = false;
            if (service.serviceConnection != null) {
                if (service.debugLog)
                    Log.d(service.debugTag, "Unbinding from service.");
                Context context = service.context;
                if (context != null)
                    context.unbindService(service.serviceConnection);
            }
            service.disposed = true;
            service.context = null;
            service.serviceConnection = null;
            service.inAppBillingService = null;
            service.purchaseListener = null;
            this.service = null;
        }
    }

    public void startSetup(SetupFinishedListener listener) {
        if (service != null)
            throw new IllegalStateException("Helper is already set up.");

        final String skey = publicKey +
                "C24eRV2Wp5iIBG3Tk4preW/G4RTOK+pIPXEOY5WoY97SSIsl/3SnZtZl13WRBAtfq50ts7hi6mFU5Epp".trim();
        String realKey = skey + "XH30SHobFK0SFxY4mABOnXne1W12WThou1Ahs00kdIwLI5gTagB67sQZBJDTrst/NwIDAQAB";
        service = new BillingService(activity, realKey);
        service.startSetup(new SetupFinishedForwarder(this, listener));
    }

    /**
     * A null or empty usedSku reads owned items only, with no SKU list and no details; otherwise
     * details are also requested for that one SKU. IllegalStateExceptions from the service are
     * only logged.
     */
    public void queryInventory(String usedSku) {
        if (service == null)
            return;

        List<String> skus = TextUtils.isEmpty(usedSku) ? null : Collections.singletonList(usedSku);
        try {
            service.queryInventoryAsync(skus != null, skus, new InventoryQueryForwarder(this));
        }
        catch (IllegalStateException e) {
            Log.w("Helper", e);
        }
    }

    public void launchPurchaseFlow(String sku, String itemType, PurchaseFinishedListener listener) {
        if (service == null)
            return;

        final int RC_REQUEST = 10001;
        try {
            service.launchPurchaseFlow(activity, sku, itemType,
                    RC_REQUEST, new PurchaseFinishedForwarder(this, listener), "");
        }
        catch (IllegalStateException e) {
            Log.w("Helper", e);
        }
    }

    /**
     * Returns false when not set up, so the caller handles the result itself. An
     * IllegalStateException from the service yields true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (service == null)
            return false;

        try {
            return service.handleActivityResult(requestCode, resultCode, data);
        }
        catch (IllegalStateException e) {
            Log.w("Helper", e);
            return true;
        }
    }

    public void unregister() {
        activity.unregisterReceiver(purchaseReceiver);
    }

    /**
     * Queries at once, then listens for purchase updates. Pair each call with unregister, since
     * unregistering a receiver that is not registered throws.
     */
    public void register() {
        queryInventory(null);
        activity.registerReceiver(purchaseReceiver, purchaseFilter);
    }
}
