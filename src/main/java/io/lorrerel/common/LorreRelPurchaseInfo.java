/*
 * Holds one purchase: the id, signature and receipt given at construction, plus the order,
 * product, currency, price and adjust key that setters fill in afterwards. toJSONString serialises
 * all nine fields into one JSON object. toString returns the same text, so logging the object
 * prints its JSON.
 */
package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase that the store and the LorreRel server accepted, as the purchase listener gets it.
 */
public class LorreRelPurchaseInfo {
    String uniqueId;
    String signature;
    String receipt;
    String orderId;
    String productId;
    String productName;
    String currency;
    String price;
    String adjustKey;

    /**
     * Only these three fields are set here; the other six stay null until their setters run.
     */
    public LorreRelPurchaseInfo(String uniqueId, String signature, String receipt) {
        this.uniqueId = uniqueId;
        this.signature = signature;
        this.receipt = receipt;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAdjustKey() {
        return adjustKey;
    }

    /**
     * Unlike the other setters it returns this, so it can be chained straight after construction.
     */
    public LorreRelPurchaseInfo setAdjustKey(String adjustKey) {
        this.adjustKey = adjustKey;
        return this;
    }

    /**
     * JSONObject.put with a null value removes the key, so any field still null is left out; an
     * info with no order id set has no orderId entry.
     */
    public String toJSONString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uniqueId", uniqueId);
            obj.put("signature", signature);
            obj.put("receipt", receipt);
            obj.put("orderId", orderId);
            obj.put("productId", productId);
            obj.put("productName", productName);
            obj.put("currency", currency);
            obj.put("price", price);
            obj.put("adjustKey", adjustKey);
        } catch (JSONException e) {
            LorreRelLog.e("purchaseinfo toJSONString fail!", e);
        }
        return obj.toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
