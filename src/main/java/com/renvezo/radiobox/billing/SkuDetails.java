/*
 * Parses a product's details JSON once, in the constructor, into final fields that the getters
 * return. Missing string keys become empty strings and a missing price_amount_micros becomes 0;
 * malformed JSON throws JSONException.
 */
package com.renvezo.radiobox.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store reports them (its details JSON).
 */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        title = o.optString("title");
        description = o.optString("description");
        price = o.optString("price");
        // The amount in millionths of the currency unit, so 1990000 with price_currency_code USD
        // means 1.99; price holds the store's formatted text instead.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
