/*
 * Parses one purchase's JSON, keeping productId as the sku and developerPayload; absent keys give
 * empty strings, while text that isn't valid JSON makes the constructor throw JSONException.
 */
package com.renvezo.radiobox.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it (its purchase data JSON).
 */
public class Purchase {
    final String sku;
    final String payload;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        payload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }
}
