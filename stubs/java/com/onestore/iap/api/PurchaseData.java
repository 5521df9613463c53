// Stand-in for ONE store IAP's PurchaseData: a purchase as the store's JSON and its signature.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String json;
    private final String signature;
    private final JSONObject data;

    PurchaseData(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    public String getPurchaseData() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return data.optString("orderId");
    }

    public String getPackageName() {
        return data.optString("packageName");
    }

    public String getProductId() {
        return data.optString("productId");
    }

    public String getPurchaseId() {
        return data.optString("purchaseId");
    }

    public String getDeveloperPayload() {
        return data.optString("developerPayload");
    }

    public int getPurchaseState() {
        return data.optInt("purchaseState");
    }

    public int getRecurringState() {
        return data.optInt("recurringState");
    }

    @Override
    public String toString() {
        return "PurchaseData: " + json;
    }
}
