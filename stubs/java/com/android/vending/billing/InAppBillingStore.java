// Stand-in for the store app's in-app billing service, version 3 (not served): a store that sells the
// products it is made with and owns nothing at first. A buy intent opens an order for one product;
// only a test's own call to completePurchase() completes it, and from then on the product is owned.
// The store signs each purchase's data with the private key of the app's developer account, which
// the stand-in does not have: its signatures are empty, or made with a test's own key (signWith).
// The app binds the store by intent (ACTION_BIND, package PACKAGE). Under Robolectric a test
// registers a store for that intent with ShadowApplication.setComponentNameAndServiceForBindServiceForIntent;
// with none registered the bind yields no binder, and billing is unavailable.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingStore extends IInAppBillingService.Stub {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    static final int RESULT_OK = 0, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ITEM_UNAVAILABLE = 4,
            RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context context;
    /** Product id -> its details (productId, type, title, description, price, price_amount_micros, price_currency_code). */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Product id -> the purchase that bought it. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    /** The order the last buy intent opened, until it is completed. */
    private JSONObject order;
    /** The key the store signs purchase data with (RSA, SHA-1); none: the signatures are empty. */
    private PrivateKey signingKey;

    public InAppBillingStore(Context context, JSONObject... products) {
        this.context = context;
        for (JSONObject product : products)
            this.products.put(product.optString("productId"), product);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null)
            for (String sku : skus) {
                JSONObject product = products.get(sku);
                if (product != null && type.equals(product.optString("type")))
                    details.add(product.toString());
            }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : owned.entrySet())
            if (type.equals(products.get(entry.getKey()).optString("type"))) {
                purchases.add(entry.getValue().toString());
                signatures.add(sign(entry.getValue().toString()));
            }
        // The store's reply also holds INAPP_PURCHASED_ITEM_LIST and may hold
        // INAPP_CONTINUATION_TOKEN; this one has neither, so all owned products of the type come
        // in one page.
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        JSONObject product = products.get(sku);
        if (product == null || !type.equals(product.optString("type")))
            return response(RESULT_ITEM_UNAVAILABLE);
        if (owned.containsKey(sku))
            return response(RESULT_ITEM_ALREADY_OWNED);
        try {
            // Purchase data from the store also carries purchaseState and purchaseToken; these
            // orders have neither.
            order = new JSONObject()
                    .put("orderId", "order." + (owned.size() + 1))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("developerPayload", developerPayload);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("productId", sku);
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /**
     * For tests: the user confirms the order the last buy intent opened. The product is owned from
     * now on. Returns the data the store's buy screen hands back with RESULT_OK, or null when no
     * order is open.
     */
    public synchronized Intent completePurchase() {
        if (order == null) return null;
        owned.put(order.optString("productId"), order);
        Intent data = new Intent()
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", order.toString())
                .putExtra("INAPP_DATA_SIGNATURE", sign(order.toString()));
        order = null;
        return data;
    }

    /** For tests: the store signs purchase data with this key from now on. */
    public synchronized void signWith(PrivateKey key) {
        signingKey = key;
    }

    private String sign(String data) {
        if (signingKey == null) return "";
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey);
            signature.update(data.getBytes());
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
