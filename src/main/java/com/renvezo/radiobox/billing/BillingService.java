/*
 * Talks to the store's billing service through the IInAppBillingService binder. startSetup binds
 * and sets setupDone, which every later call checks. queryInventoryAsync and launchPurchaseFlow
 * each claim the single operation slot through startAsync, and dispose() frees it. The purchase
 * flow spans two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult matches the returned result against them, checks its signature and reports
 * back. getInventory makes blocking remote calls.
 */
package com.renvezo.radiobox.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the store's in-app billing service (version 3): binds the store, asks it what
 * is owned and what products cost, and runs a purchase through the store's buy screen. One
 * operation (inventory query or purchase) runs at a time.
 */
class BillingService {
    /**
     * Passed to every store call as the billing API version.
     */
    private static final int API_VERSION = 3;

    boolean debugLog = false;
    String debugTag = "BillingService";
    /**
     * true only after isBillingSupported returned 0; checkSetupDone throws for every operation
     * until then.
     */
    boolean setupDone;
    /**
     * Once set, a connection that arrives afterwards is ignored, and the listener is not called.
     */
    boolean disposed;
    Context context;
    /**
     * Kept only when bindService succeeded.
     */
    ServiceConnection serviceConnection;
    IInAppBillingService inAppBillingService;
    /**
     * Listener of the purchase in flight, set only once the buy screen has been started.
     */
    PurchaseFinishedListener purchaseListener;

    /** The app's public key (base64): the store signs each purchase's data with its private half. */
    final String publicKey;
    private final String packageName;
    /**
     * Volatile, because it is read and cleared from both the caller's thread and the query thread.
     */
    private volatile boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * -1 until a purchase flow starts; handleActivityResult acts only on a result with this code.
     */
    private int requestCode = -1;

    BillingService(Context context, String publicKey) {
        // The application context is kept so the binding does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
        this.packageName = context.getPackageName();
    }

    /**
     * Binds the store. The listener hears whether billing is available; without a store it gets
     * response 3 (billing unavailable).
     */
    void startSetup(final SetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed)
                    return;
                inAppBillingService = IInAppBillingService.Stub.asInterface(binder);
                // 3 (billing unavailable) remains the answer if the binder converts to null.
                int response = 3;
                try {
                    if (inAppBillingService != null)
                        response = inAppBillingService.isBillingSupported(API_VERSION, packageName, "inapp");
                } catch (RemoteException e) {
                    response = -1001;
                }
                setupDone = response == 0;
                listener.onSetupFinished(new BillingResult(response,
                        setupDone ? "Setup successful." : "Billing unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                inAppBillingService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // On failure the listener is called right away on this thread; on success it is called
        // later from onServiceConnected.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            serviceConnection = connection;
        else
            listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
    }

    void queryInventoryAsync(boolean querySkuDetails, List<String> skus, InventoryQueryListener listener) {
        checkSetupDone("queryInventory");
        startAsync("refresh inventory");
        // new Handler() binds to the calling thread's Looper, so the caller must be a thread that
        // has one. The remote calls themselves run on the new thread.
        new Thread(new QueryInventoryTask(this, querySkuDetails, skus, listener, new Handler())).start();
    }

    /**
     * Owned items of both item types, and with querySkuDetails the details of the given products.
     */
    Inventory getInventory(boolean querySkuDetails, List<String> skus) throws BillingResultException {
        // Each store call blocks, so this belongs off the main thread.
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        try {
            // For each item type, the owned items are read first, then, if asked, the product
            // details.
            for (String itemType : new String[] {"inapp", "subs"}) {
                Bundle owned = inAppBillingService.getPurchases(API_VERSION, packageName, itemType, null);
                checkResponse(owned, "Error refreshing inventory (querying owned items).");
                List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Signatures are matched to purchases by index. A missing or shorter signature
                // list gives null, verify throws, and that purchase is logged and left out, while
                // the rest of the inventory still loads.
                for (int i = 0; i < purchases.size(); i++) {
                    try {
                        verify(purchases.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : null);
                    } catch (BillingException e) {
                        Log.w(debugTag, "Purchase not owned: " + e.getMessage());
                        continue;
                    }
                    Purchase purchase = new Purchase(purchases.get(i));
                    // Keyed by sku, so a later purchase of the same sku replaces an earlier one.
                    inventory.purchases.put(purchase.sku, purchase);
                }
                if (!querySkuDetails)
                    continue;
                Bundle request = new Bundle();
                // The same product list is sent for both item types; the Bundle API requires an
                // ArrayList, so the list is copied into one.
                request.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
                Bundle details = inAppBillingService.getSkuDetails(API_VERSION, packageName, itemType, request);
                checkResponse(details, "Error refreshing inventory (querying prices of items).");
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails skuDetails = new SkuDetails(json);
                    inventory.skuDetails.put(skuDetails.getSku(), skuDetails);
                }
            }
        } catch (RemoteException e) {
            // Remote failures map to -1001 and JSON failures to -1002, the same codes the purchase
            // flow uses.
            throw new BillingResultException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new BillingResultException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * Ends the running operation, so the next one may start. Releasing the service is the
     * helper's dispose().
     */
    void dispose() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    /**
     * Opens the store's buy screen for sku. Its result comes back through handleActivityResult.
     */
    void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                            PurchaseFinishedListener listener, String payload) {
        checkSetupDone("launchPurchaseFlow");
        // Throws IllegalStateException before contacting the store if an inventory query or
        // another purchase is still running.
        startAsync("launchPurchaseFlow");
        BillingResult result;
        try {
            Bundle buyIntentBundle = inAppBillingService.getBuyIntent(API_VERSION, packageName, sku, itemType, payload);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before the buy screen starts, so handleActivityResult can recognise the
                // result. The slot stays claimed until that result arrives.
                this.requestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new BillingResult(response, "Unable to buy item.");
        } catch (IntentSender.SendIntentException e) {
            result = new BillingResult(-1004, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new BillingResult(-1001, "Remote exception while starting purchase flow.");
        }
        // On any failure the slot is freed first, then the listener hears at once, with no
        // purchase.
        dispose();
        listener.onPurchaseFinished(result, null);
    }

    /**
     * Takes the buy screen's result. Returns false for another request code.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode)
            return false;
        checkSetupDone("handleActivityResult");
        // The slot is freed before the listener runs, so the listener may start a new operation.
        dispose();

        BillingResult result;
        Purchase purchase = null;
        // Missing data reads as response 0, and then the null purchase data gives -1008.
        int response = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 0;
        String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
        // Order of checks: a non-OK result code counts as canceled even when RESPONSE_CODE holds
        // an error.
        if (resultCode != Activity.RESULT_OK)
            result = new BillingResult(-1005, "Purchase canceled.");
        else if (response != 0)
            result = new BillingResult(response, "Problem purchasing item.");
        else if (purchaseData == null)
            result = new BillingResult(-1008, "No purchase data in the result.");
        else try {
            verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            purchase = new Purchase(purchaseData);
            result = new BillingResult(0, "Success.");
        } catch (BillingException e) {
            result = new BillingResult(-1003, e.getMessage());
        } catch (JSONException e) {
            result = new BillingResult(-1002, "Failed to parse purchase data.");
        }
        // The listener stored by launchPurchaseFlow gets a Purchase only when verification and
        // parsing both succeeded.
        purchaseListener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Checks the store's signature of a purchase's data with the app's public key, as in-app
     * billing v3 signs it (RSA with SHA-1, base64). Throws when it is missing or does not match.
     */
    private void verify(String purchaseData, String signature) throws BillingException {
        if (TextUtils.isEmpty(signature))
            throw new BillingException("Purchase data is not signed.");
        try {
            // The public key is decoded from base64 as an X.509 key spec on every call; the data
            // bytes are checked against the base64-decoded signature.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes());
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
                return;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(debugTag, "Signature check failed", e);
        }
        throw new BillingException("Signature verification failed.");
    }

    private void checkSetupDone(String operation) {
        if (!setupDone)
            throw new IllegalStateException("Billing is not set up. Can't perform operation: " + operation);
    }

    private void startAsync(String operation) {
        // A second operation is refused, not queued.
        if (asyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private static void checkResponse(Bundle bundle, String message) throws BillingResultException {
        // A missing RESPONSE_CODE reads as 0, so it passes as success.
        int response = bundle.getInt("RESPONSE_CODE");
        if (response != 0)
            throw new BillingResultException(response, message);
    }
}
