/*
 * Connects the platform's in-app billing client to the LorreRel server and the game's purchase
 * listener. Setup runs through UpdateListener: once the client is ready, it loads SKU details for
 * the store item ids from the initialize data into inventory, then asks for owned purchases. Each
 * purchase goes through doPurchase, which sends it to the server for checking. A server success or
 * a 405 then consumes it, and onConsumeFinished reports the result through sendChargeInfo. A
 * purchaseId saved in shared preferences per product ties the caller's id to the store purchase
 * until consumption succeeds.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import io.lorrerel.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class LorreRelBillingGoogle implements LorreRelBillingInterface {
    /**
     * Key prefix for the per-product purchaseId saved in the "name_gamepotcommon" preferences, so
     * product "gem10" is stored under "iap_gem10".
     */
    private final String SHARED_PREFIX = "iap_";
    private Activity activity = null;
    private BillingManager billingManager;
    private LorreRelPurchaseDetailList detailList;
    private LorreRelPurchaseListener listener;

    /**
     * Stays null until a SKU details query answers OK; getDetails, doPurchase and sendChargeInfo
     * read price data from it.
     */
    private List<SkuDetails> inventory;
    /**
     * Set true only when the billing client reports setup finished; getDetails only logs a warning
     * while it is false.
     */
    private boolean standby = false;
    private final UpdateListener updateListener;

    /**
     * One-shot error held from a server 405 in doPurchase until the matching consume finishes;
     * sendChargeInfo then reports it instead of success and clears it.
     */
    private LorreRelError createPurchase405Error;

    public LorreRelBillingGoogle(final Activity activity, String publicKey, @NonNull LorreRelPurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;

        updateListener = new UpdateListener();
        billingManager = new BillingManager(activity, publicKey, updateListener);

        detailList = new LorreRelPurchaseDetailList();
    }

    /**
     * Releases the billing manager.
     */
    @Override
    public void onDestroy() {
        LorreRelLog.d("onDestroy");
        billingManager.destroy();
    }

    /**
     * Rebuilds detailList from inventory only when their sizes differ. With 3 SKUs and an empty
     * list, the list is cleared and refilled with 3 items, and a later call returns the cached
     * list. When inventory is still null, the existing (possibly empty) list is returned
     * unchanged.
     */
    @Override
    @Nullable
    public LorreRelPurchaseDetailList getDetails() {
        if (!standby) {
            LorreRelLog.w("google store is not standby yet. return will null");
        }

        try {
            if (inventory != null) {
                LorreRelLog.i("inventory - " + inventory.toString());

                if (inventory.size() == detailList.size()) {
                    LorreRelLog.i("old detailList - " + detailList.toString());

                    return detailList;
                }

                detailList.clear();

                for (SkuDetails item : inventory) {
                    detailList.add(new LorreRelPurchaseDetailList.NChargeItem(
                            item.getSku(),
                            item.getType(),
                            item.getPrice(),
                            item.getPriceAmountMicros(),
                            item.getPriceCurrencyCode(),
                            item.getTitle(),
                            item.getDescription()
                    ));
                }

                LorreRelLog.i("new detailList - " + detailList.toString());
            }
        } catch (Exception e) {
            LorreRelLog.e("getDetails error occurs", e);
        }
        return detailList;
    }

    /**
     * Settles an owned purchase of the same product before starting a new one. The first match
     * goes to doPurchase and the method returns, so no second flow opens for that product.
     * Otherwise purchaseId is saved under the product's key before the billing flow starts, so
     * doPurchase can read it when the purchase comes back. Any exception becomes a
     * CODE_PURCHASE_UNKNOWN_ERROR failure on the listener.
     */
    @Override
    public void purchase(@NonNull String productId, @Nullable String purchaseId) {
        LorreRelLog.d("purchase - " + productId + ", " + purchaseId);
        try {
            final Purchase.PurchasesResult purchases = billingManager.queryPurchasesOnCharge();
            if (purchases != null) {
                boolean bFound = false;
                for (Purchase purchase : purchases.getPurchasesList()) {
                    LorreRelLog.d("remain purchase - " + purchase);
                    if (productId.equals(purchase.getSku())) {
                        LorreRelLog.d("found remained purchase! try to consume");
                        doPurchase(purchase);
                        bFound = true;
                        break;
                    }
                }
                if (bFound) {
                    return;
                }
            }

            LorreRelLog.d("don't have remain purchase. try new flow.");
            // Overwrites any id saved earlier for the same product.
            LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", SHARED_PREFIX + productId, purchaseId);
            billingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.INAPP);
        } catch (Exception e) {
            LorreRelLog.e("purchase error", e);

            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "일시적인 오류가 발생했습니다. 현상이 지속할 경우 앱을 재실행해 주세요."));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Asks billingManager for owned purchases; skipped if it is null.
     */
    @Override
    public void queryPurchases() {
        if (billingManager != null) {
            billingManager.queryPurchases();
        }
    }

    /**
     * Sends one store purchase to the server together with the saved purchaseId (empty when none
     * was saved) and the SKU's currency and price in micros (empty and 0.0 when the SKU is not in
     * inventory). On server success the purchase is consumed. On a 405 it is consumed anyway, and
     * the error is kept so the final report is a failure. On any other error only the listener
     * hears about it, and the purchase stays unconsumed.
     */
    private void doPurchase(final Purchase purchase) {
        LorreRelLog.d( "purchase - " + purchase.getOriginalJson());
        LorreRelLog.d( "signature - " + purchase.getSignature());

        String sharedUniqueId = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", SHARED_PREFIX + purchase.getSku(), "");
        LorreRelLog.d("sharedUniqueId : " + sharedUniqueId);

        String currency = "";
        double price = 0.0;
        try {
            // getDetails also refreshes detailList from inventory here.
            if (getDetails() != null && inventory != null) {

                for (SkuDetails item : inventory) {
                    if (item.getSku().equals(purchase.getSku())) {
                        currency = item.getPriceCurrencyCode();
                        price = item.getPriceAmountMicros();
                        break;
                    }
                }
            }
        }  catch (Exception e) {
            LorreRelLog.e("doPurchase error", e);
        }

        LorreRel.getInstance().doPurchase(LorreRelPaymentType.GOOGLE, sharedUniqueId, purchase.getSignature(), purchase.getSku(),
                purchase.getOriginalJson(), "", currency, price, "",
                new LorreRelListener<String>() {
            @Override
            public void onSuccess(String data) {
                billingManager.consumeAsync(purchase);
            }

            @Override
            public void onFailure(LorreRelError error) {
                if (error.getCode() == 405) {
                    LorreRelLog.w("provide item was failed in server. Consume the purchase in client because of processing it in server.");
                    createPurchase405Error = new LorreRelError(error.getCode(), error.getMessage());

                    billingManager.consumeAsync(purchase);
                } else {
                    if (listener != null) {
                        listener.onFailure(error);
                    }
                }
            }
        });
    }

    /**
     * Builds the purchase report after a successful consume, and reports nothing when listener is
     * null. The price is whole currency units from micros using integer division: 1,500,000,000
     * micros gives "1500", and 1,990,000 gives "1". A price of 0, as for a SKU missing from
     * inventory, leaves the price unset. A stored 405 error takes priority over the success
     * report.
     */
    private void sendChargeInfo(final Purchase purchase) {
        if (listener != null) {
            String currency = "";
            String name = "";
            long price = 0;

            if (getDetails() != null) {

                for (SkuDetails item : inventory) {
                    if (item.getSku().equals(purchase.getSku())) {
                        currency = item.getPriceCurrencyCode();
                        name = item.getTitle();
                        price = item.getPriceAmountMicros();
                        break;
                    }
                }

                // Read before onConsumeFinished removes the preference entry, so the report still
                // carries the caller's id.
                String sharedUniqueId = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", SHARED_PREFIX + purchase.getSku(), "");

                LorreRelPurchaseInfo chargeInfo = new LorreRelPurchaseInfo(sharedUniqueId, purchase.getSignature(), purchase.getOriginalJson());
                chargeInfo.setOrderId(purchase.getOrderId());
                chargeInfo.setCurrency(currency);
                chargeInfo.setProductName(name);
                if (price != 0) {
                    chargeInfo.setPrice("" + price / 1000000L);
                }
                chargeInfo.setProductId(purchase.getSku());

                if (createPurchase405Error != null) {
                    listener.onFailure(createPurchase405Error);
                    createPurchase405Error = null;
                    return;
                }

                listener.onSuccess(chargeInfo);
            } else {
                LorreRelLog.w("getDetails is null. Can't send a purchaseInfoListener");
            }


        }
    }

    /**
     * Receives billingManager callbacks and drives setup, the verification of purchase results and
     * consume results.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            LorreRelLog.d( "onBillingClientSetupFinished");
            // Marked ready before the SKU query answers, so inventory can still be null while
            // standby is true.
            standby = true;

            try {
                List<String> skuList = new ArrayList<> ();
                for (final InitializeQuery.Google item : LorreRel.getInstance().initializeData.initialize().itemlist().google()) {
                    skuList.add(item.store_item_id());
                }
                LorreRelLog.d( "skuList - " + skuList.toString());
                // Only an OK response with a non-null list replaces inventory and triggers the
                // owned-purchase query; other responses leave both untouched.
                billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            inventory = new ArrayList<>(skuDetailsList);
                            LorreRelLog.d(inventory.toString());
                            billingManager.queryPurchases();
                        }
                    }
                });
            } catch (Exception e) {
                LorreRelLog.e("query sku error!", e);
            }
        }


        @Override
        public void onConsumeFinished(Purchase purchase, int result) {
            LorreRelLog.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // On success the dialog is shown only when no listener is set, for example when a
            // leftover purchase is being settled. The report goes through sendChargeInfo, and then
            // the saved purchaseId for that product is removed. A failed consume keeps the saved
            // id and reports CODE_PURCHASE_CONSUME_ERROR with the result code.
            if (result == BillingClient.BillingResponse.OK) {
                LorreRelLog.d("Consumption successful. Provisioning.");

                if (listener == null) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new AlertDialog.Builder(activity)
                                            .setMessage("정상처리 되지 않은 결제 건이 있어 재지급 요청했습니다.")
                                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                } catch (Exception e) { LorreRelLog.e("", e); }
                            }
                        });
                    }
                }
                sendChargeInfo(purchase);
                LorreRelSharedPref.remove(LorreRel.getInstance().getApplicationContext() , "name_gamepotcommon", SHARED_PREFIX + purchase.getSku());
            } else {
                if (listener != null) {
                    listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_CONSUME_ERROR, "comsume error. code(" + result + ")"));
                }
            }

            LorreRelLog.d("End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            LorreRelLog.d( "onPurchasesUpdated");
            for (Purchase purchase : purchaseList) {
                LorreRelLog.d("try consume");
                doPurchase(purchase);
            }
        }

        @Override
        public void onBillingError(int result) {
            LorreRelLog.d( "onBillingError - " + result);
            if (listener != null) {
                String message = "";
                switch (result) {
                    default:
                        message =  "결제 오류가 발생했습니다. code(" + result + ")";
                        break;
                    case BillingClient.BillingResponse.USER_CANCELED:
                        message = "결제를 취소 했습니다.";
                        break;
                    case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                        message = "해당 아이템을 소유하고 있지 않습니다.";
                        break;
                    case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                        message = "해당 아이템이 존재 하지 않습니다.";
                        break;
                    case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                        message = "정상처리 되지 않은 구매 내역이 존재합니다. 앱을 재 실행 해주세요.";
                        break;
                }
                if (result == BillingClient.BillingResponse.USER_CANCELED) {
                    listener.onCancel();
                } else {
                    listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, message));
                }
            }
        }
    }
}
