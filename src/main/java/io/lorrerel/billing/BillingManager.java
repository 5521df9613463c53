/*
 * Wraps a Play billing client for one activity. The constructor connects and tells the listener
 * whether setup succeeded. Purchases from the store's update callback and from queries pass an RSA
 * signature check before they reach the listener, and consume results come back paired with their
 * purchase. Callers start a purchase with initiatePurchaseFlow, receive purchases through the
 * listener's onPurchasesUpdated, consume them with consumeAsync and close with destroy.
 */
package io.lorrerel.billing;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import io.lorrerel.common.LorreRelLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Google Play billing client. Only purchases whose signature matches the public key given to the
 * constructor are handed on to the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(Purchase purchase, int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingError(int result);
    }

    private final Activity activity;
    private final String publicKey;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, String publicKey, final BillingUpdatesListener listener) {
        this.activity = activity;
        this.publicKey = publicKey;
        this.listener = listener;

        // The manager registers itself as the purchases listener, so results of launchBillingFlow
        // arrive in onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                LorreRelLog.d("onBillingSetupFinished - " + responseCode);
                if (responseCode == BillingClient.BillingResponse.OK) {
                    listener.onBillingClientSetupFinished();
                } else {
                    listener.onBillingError(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LorreRelLog.w("onBillingServiceDisconnected");
            }
        });
    }

    public void destroy() {
        LorreRelLog.d("BillingManager destroy");
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        LorreRelLog.d("onPurchasesUpdated - " + responseCode + ", " + purchases);
        // Any non-OK code, and an OK code with no list, goes to onBillingError with the store's
        // code; for example, OK with a null list gives onBillingError(OK).
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
            listener.onBillingError(responseCode);
            return;
        }
        List<Purchase> verified = verified(purchases);
        // A purchase whose signature does not match is never handed on, so it stays unconsumed.
        if (verified.isEmpty()) {
            // For example, two purchases with one bad signature hand on a list of one, while two
            // bad ones give onBillingError(ERROR) instead of an empty list.
            listener.onBillingError(BillingClient.BillingResponse.ERROR);
        } else {
            listener.onPurchasesUpdated(verified);
        }
    }

    /**
     * The owned purchases with a valid signature, or null when the store can't tell.
     */
    public Purchase.PurchasesResult queryPurchasesOnCharge() {
        // Synchronous query of in-app purchases; the same result object is returned after its list
        // is filtered in place.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() != BillingClient.BillingResponse.OK || result.getPurchasesList() == null) {
            LorreRelLog.w("queryPurchases failed - " + result.getResponseCode());
            return null;
        }
        // Removal goes through the iterator so the list can be changed while it is being walked.
        Iterator<Purchase> it = result.getPurchasesList().iterator();
        while (it.hasNext()) {
            if (!isSignatureValid(it.next())) {
                it.remove();
            }
        }
        return result;
    }

    /**
     * Hands the owned purchases with a valid signature to the listener.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult result = queryPurchasesOnCharge();
        // A failed query hands nothing on and raises no error, while an OK query with no valid
        // purchases hands on an empty list.
        if (result != null) {
            listener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        // The launch code is only logged; the outcome of the purchase arrives later through
        // onPurchasesUpdated.
        int responseCode = billingClient.launchBillingFlow(activity, params);
        LorreRelLog.d("launchBillingFlow - " + skuId + ", " + responseCode);
    }

    public void consumeAsync(final Purchase purchase) {
        // The Purchase is captured so the listener gets it back with the consume response code;
        // the token returned with the response is not used.
        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                listener.onConsumeFinished(purchase, responseCode);
            }
        });
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener detailsListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        billingClient.querySkuDetailsAsync(params, detailsListener);
    }

    /**
     * Builds a new list, so the caller's list is left unchanged.
     */
    private List<Purchase> verified(List<Purchase> purchases) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (isSignatureValid(purchase)) {
                list.add(purchase);
            }
        }
        return list;
    }

    /**
     * RSA (SHA1withRSA) check of the purchase's JSON against its base64 signature with the base64
     * X.509 public key. Any error (no key, bad key, bad base64) fails the check.
     */
    private boolean isSignatureValid(Purchase purchase) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is decoded and parsed on every call, so a malformed key fails each purchase
            // check instead of failing at construction.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            sig.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            // A false result falls through to the invalid-signature log, the same as an exception
            // does.
            if (sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT))) {
                return true;
            }
        } catch (Exception e) {
            LorreRelLog.e("signature check error", e);
        }
        LorreRelLog.w("Got a purchase with an invalid signature - " + purchase);
        return false;
    }
}
