// Stand-in for Google Play Billing's BillingClient: logs what it is given. The user cancels every
// purchase unless a test's own setPaid call marks the product paid and signs the purchase with the
// test's own key. It knows only the products set with setProduct: others are left out of the
// details, and a purchase of one answers ITEM_UNAVAILABLE. Owned purchases stay until consumed.
// Results come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillingClient {
    static final String TAG = "BillingStandIn";

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    static final Map<String, Object[]> prices = new HashMap<>();
    static final Map<String, Object[]> paid = new HashMap<>();
    static final List<Purchase> owned = new ArrayList<>();

    public static void setProduct(String sku, long priceMicros, String title) {
        prices.put(sku, new Object[]{priceMicros, title});
    }

    /** The next purchase of sku is paid and signed with key (tests only). */
    public static void setPaid(String sku, PrivateKey key, String orderId) {
        paid.put(sku, new Object[]{key, orderId});
    }

    public static void reset() {
        prices.clear();
        paid.clear();
        owned.clear();
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        // Reports OK without connecting to any store service, and never calls
        // onBillingServiceDisconnected.
        main.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        // Only logs here, unlike the real client, which closes its service connection.
        Log.i(TAG, "endConnection");
    }

    /**
     * Shows no purchase screen; the outcome comes only from setProduct and setPaid.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.sku + " " + params.skuType);
        if (!prices.containsKey(params.sku)) {
            main.post(() -> listener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null));
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        Object[] pay = paid.remove(params.sku);
        List<Purchase> list = null;
        if (pay != null) {
            try {
                String json = new JSONObject().put("orderId", pay[1]).put("packageName", context.getPackageName())
                        .put("productId", params.sku).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0).put("purchaseToken", "token." + pay[1]).toString();
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initSign((PrivateKey) pay[0]);
                s.update(json.getBytes("UTF-8"));
                list = Collections.singletonList(new Purchase(json, Base64.encodeToString(s.sign(), Base64.NO_WRAP)));
                owned.addAll(list);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final List<Purchase> purchases = list;
        main.post(() -> listener.onPurchasesUpdated(purchases == null ? BillingResponse.USER_CANCELED : BillingResponse.OK, purchases));
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.i(TAG, "queryPurchases " + skuType + " -> " + owned);
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        Log.i(TAG, "consumeAsync " + purchaseToken);
        int code = BillingResponse.ITEM_NOT_OWNED;
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(p);
                code = BillingResponse.OK;
                break;
            }
        }
        final int result = code;
        main.post(() -> consumeListener.onConsumeResponse(result, purchaseToken));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        Log.i(TAG, "querySkuDetailsAsync " + params.skuType + " " + params.skusList);
        final List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                Object[] p = prices.get(sku);
                if (p == null) {
                    continue;
                }
                // The price text is built here as "₩" plus whole units from the micros, e.g.
                // 1200000000 micros gives "₩1200", not the store's own price text.
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.skuType)
                        .put("price", "₩" + (Long) p[0] / 1000000).put("price_amount_micros", p[0])
                        .put("price_currency_code", "KRW").put("title", p[1]).put("description", p[1]).toString()));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(BillingResponse.OK, list));
    }
}
