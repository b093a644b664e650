/*
 * Holds what the store reported, keyed by sku: product details and owned purchases. getSkuDetails
 * gives null for an unknown sku, and getAllOwnedSkus returns a fresh list of the purchase keys.
 */
package com.renvezo.radiobox.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store reported: the items owned and the details of the products asked for.
 */
public class Inventory {
    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchases.keySet());
    }
}
