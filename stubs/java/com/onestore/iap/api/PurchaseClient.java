// Stand-in for ONE store IAP's PurchaseClient: logs what it is given. The user cancels every
// purchase unless a test's own setPaid call marks the product paid and signs the purchase with the
// test's own key. The purchase and login screens are started for a result, which the app hands
// back to handlePurchaseData / handleLoginData. While needLogin is set, purchase queries answer
// RESULT_NEED_LOGIN until a login flow ends. It knows only the products set with setProduct: others
// are left out of the details, and a purchase of one answers RESULT_ITEM_UNAVAILABLE without a
// screen. Owned purchases stay until consumed. Results come on the main thread.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseClient {
    static final String TAG = "OneStoreStandIn";
    static final Map<String, String[]> prices = new HashMap<>();
    static final Map<String, Object[]> paid = new HashMap<>();
    static final List<PurchaseData> owned = new ArrayList<>();
    public static boolean needLogin;

    public static void setProduct(String productId, String price, String title) {
        prices.put(productId, new String[]{price, title});
    }

    /** The next purchase of productId is paid and signed with key (tests only). */
    public static void setPaid(String productId, PrivateKey key, String orderId) {
        paid.put(productId, new Object[]{key, orderId});
    }

    public static void reset() {
        prices.clear();
        paid.clear();
        owned.clear();
        needLogin = false;
    }

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchaseFlowListener purchaseFlowListener;
    private PurchaseData flowResult;
    private LoginFlowListener loginFlowListener;

    public PurchaseClient(Context context, String base64PublicKey) {
        Log.i(TAG, "PurchaseClient " + base64PublicKey);
        this.context = context;
    }

    /**
     * Only logs, where the real call starts the flow that installs or updates the ONE store app.
     */
    public static void launchUpdateOrInstallFlow(Activity activity) {
        Log.i(TAG, "launchUpdateOrInstallFlow");
    }

    /**
     * Unlike the real client, which binds to the ONE store service, this posts onConnected without
     * any binding, so onDisconnected and onErrorNeedUpdateException never come.
     */
    public void connect(final ServiceConnectionListener listener) {
        Log.i(TAG, "connect");
        main.post(listener::onConnected);
    }

    /**
     * Only logs; nothing is unbound, and later calls on this client still answer.
     */
    public void terminate() {
        Log.i(TAG, "terminate");
    }

    /**
     * Billing is reported as supported on every call; apiVersion is only logged.
     */
    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        Log.i(TAG, "isBillingSupportedAsync " + apiVersion);
        main.post(listener::onSuccess);
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIds, String productType, final QueryProductsListener listener) {
        Log.i(TAG, "queryProductsAsync " + productIds + " " + productType);
        final List<ProductDetail> list = new ArrayList<>();
        for (String id : productIds) {
            String[] p = prices.get(id);
            if (p != null) {
                list.add(new ProductDetail(id, productType, p[0], p[1]));
            }
        }
        main.post(() -> listener.onSuccess(list));
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        Log.i(TAG, "queryPurchasesAsync " + productType + " -> " + owned + (needLogin ? " (needs login)" : ""));
        final List<PurchaseData> list = new ArrayList<>(owned);
        main.post(() -> {
            if (needLogin) {
                listener.onError(IapResult.RESULT_NEED_LOGIN);
            } else {
                listener.onSuccess(list, productType);
            }
        });
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        Log.i(TAG, "consumeAsync " + purchaseData);
        owned.remove(purchaseData);
        main.post(() -> listener.onSuccess(purchaseData));
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String developerPayload, String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        Log.i(TAG, "launchPurchaseFlowAsync " + requestCode + " " + productId + " " + productType + " " + developerPayload);
        if (!prices.containsKey(productId)) {
            main.post(() -> listener.onError(IapResult.RESULT_ITEM_UNAVAILABLE));
            return;
        }
        purchaseFlowListener = listener;
        flowResult = null;
        Object[] pay = paid.remove(productId);
        if (pay != null) {
            try {
                String json = new JSONObject().put("orderId", pay[1]).put("packageName", context.getPackageName())
                        .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseId", "pid." + pay[1]).put("developerPayload", developerPayload)
                        .put("purchaseState", 0).put("recurringState", 0).toString();
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initSign((PrivateKey) pay[0]);
                s.update(json.getBytes("UTF-8"));
                flowResult = new PurchaseData(json, Base64.encodeToString(s.sign(), Base64.NO_WRAP));
                owned.add(flowResult);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        activity.startActivityForResult(new Intent("com.onestore.iap.PURCHASE"), requestCode);
    }

    public boolean handlePurchaseData(Intent data) {
        Log.i(TAG, "handlePurchaseData " + data + " -> " + flowResult);
        if (flowResult == null) {
            purchaseFlowListener.onError(IapResult.RESULT_USER_CANCELED);
        } else {
            purchaseFlowListener.onSuccess(flowResult);
        }
        return true;
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        Log.i(TAG, "launchLoginFlowAsync " + requestCode);
        loginFlowListener = listener;
        activity.startActivityForResult(new Intent("com.onestore.iap.LOGIN"), requestCode);
    }

    public boolean handleLoginData(Intent data) {
        Log.i(TAG, "handleLoginData " + data);
        needLogin = false;
        loginFlowListener.onSuccess();
        return true;
    }
}
