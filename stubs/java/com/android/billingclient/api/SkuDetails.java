// Stand-in for Google Play Billing's SkuDetails: a product's details as the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject data;

    public SkuDetails(String json) throws JSONException {
        data = new JSONObject(json);
    }

    public String getSku() {
        return data.optString("productId");
    }

    public String getType() {
        return data.optString("type");
    }

    public String getPrice() {
        return data.optString("price");
    }

    public long getPriceAmountMicros() {
        return data.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return data.optString("price_currency_code");
    }

    public String getTitle() {
        return data.optString("title");
    }

    public String getDescription() {
        return data.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + data;
    }
}
