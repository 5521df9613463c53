/*
 * Connects the One store in-app billing client when constructed. Once connected, it checks billing
 * support, loads product details for the item ids in the app's initialize data, and then
 * re-processes any unconsumed in-app purchases. Each verified purchase, whether found that way or
 * returned by a new purchase flow, goes to the server through LorreRel's doPurchase, is consumed
 * in the store after the server accepts it, and is finally reported to the caller's listener as a
 * LorreRelPurchaseInfo. The fields inventory, detailList and standby are shared by all callbacks.
 * Every step is driven by the store's async callbacks, so no public method waits for a result.
 * Store errors map the same way throughout: user cancel goes to onCancel, other failures go to
 * onFailure with the unknown-error code, and a needed update opens the store's update or install
 * flow.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import io.lorrerel.billing.onestore.Security;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Charge module
 */

public class LorreRelBillingOnestore implements LorreRelBillingInterface {
    /**
     * Request codes passed when launching the login and purchase screens. onActivityResult
     * switches on them to route each result to the matching client handler, so the two values must
     * stay distinct.
     */
    private static final int LOGIN_REQUEST_CODE = 1001;
    private static final int PURCHASE_REQUEST_CODE = 2001;

    /**
     * Used for the client, the dialogs, the UI thread and the launched flows. It is stored as
     * given and never reassigned afterwards.
     */
    private Activity activity;
    private final PurchaseClient mPurchaseClient;
    private LorreRelPurchaseListener listener;
    /**
     * Product details from the last successful product query. It stays null until that query
     * succeeds. doPurchase and sendChargeInfo look up price and title here by product id.
     */
    private List<ProductDetail> inventory;
    /**
     * Caller-facing copy of inventory. It is created empty in the constructor and rebuilt lazily
     * by getDetails.
     */
    private LorreRelPurchaseDetailList detailList;

    /**
     * Becomes true once billing support is confirmed. getDetails only logs a warning while it is
     * false; it does not block.
     */
    private boolean standby;

    /**
     * Callbacks for connect(). A successful connection starts the support-check, product and
     * purchase loading chain. A required update opens the store's update or install flow.
     */
    PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {

        @Override
        public void onConnected() {
            LorreRelLog.d("Service connected");
            checkBillingSupportedAndLoadPurchases();
        }

        @Override
        public void onDisconnected() {
            LorreRelLog.d("Service disconnected");
        }

        @Override
        public void onErrorNeedUpdateException() {
            LorreRelLog.e("connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            updateOrInstallOneStoreService();
        }
    };

    /**
     * Runs after the support check. On success it queries products, and every outcome of that
     * query, including failures, goes on to load pending purchases. Leftover purchases are
     * therefore processed even without product details.
     */
    PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener() {

        @Override
        public void onSuccess() {
            LorreRelLog.d("isBillingSupportedAsync onSuccess");
            standby = true;

            try {
                // Builds the id list from the initialize data's item list. If reading that data
                // throws, the catch below only logs it, and neither products nor pending purchases
                // are loaded.
                ArrayList<String> consumeSkuList = new ArrayList<String>();
                for (InitializeQuery.One item : LorreRel.getInstance().initializeData.initialize().itemlist().one())
                    consumeSkuList.add(item.store_item_id());

                LorreRelLog.d("skuList - " + consumeSkuList.toString());

                mPurchaseClient.queryProductsAsync(5, consumeSkuList, IapEnum.ProductType.IN_APP.getType(),
                        new PurchaseClient.QueryProductsListener() {
                            @Override
                            public void onSuccess(List<ProductDetail> result) {
                                if (result != null) {
                                    // Copies the result so later reads do not share the list the
                                    // library returned. A null result leaves any earlier inventory
                                    // in place.
                                    inventory = new ArrayList<>(result);
                                    LorreRelLog.d(inventory.toString());
                                }

                                loadPurchase(IapEnum.ProductType.IN_APP);
                            }

                            @Override
                            public void onError(IapResult result) {
                                LorreRelLog.e(result.toString());
                                loadPurchase(IapEnum.ProductType.IN_APP);
                            }

                            @Override
                            public void onErrorRemoteException() {
                                loadPurchase(IapEnum.ProductType.IN_APP);
                            }

                            @Override
                            public void onErrorSecurityException() {
                                loadPurchase(IapEnum.ProductType.IN_APP);
                            }

                            @Override
                            public void onErrorNeedUpdateException() {
                                loadPurchase(IapEnum.ProductType.IN_APP);
                            }
                        });
            } catch (Exception e) {
                LorreRelLog.e("query sku error!", e);
            }
        }

        // Support-check failure. Cancel goes to onCancel and anything else to onFailure with the
        // store's description. Nothing is loaded afterwards.
        @Override
        public void onError(IapResult result) {
            LorreRelLog.e("isBillingSupportedAsync onError, " + result.toString());
            if (listener != null) {
                if (IapResult.RESULT_USER_CANCELED == result) {
                    listener.onCancel();
                } else {
                    listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, result.getDescription()));
                }
            }
        }

        @Override
        public void onErrorRemoteException() {
            LorreRelLog.e("launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "원스토어 서비스와 연결을 할 수 없습니다"));
            }
        }

        @Override
        public void onErrorSecurityException() {
            LorreRelLog.e("launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "비정상 앱에서 결제가 요청되었습니다"));
            }
        }

        @Override
        public void onErrorNeedUpdateException() {
            LorreRelLog.e("launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            updateOrInstallOneStoreService();
        }
    };

    /**
     * Result of a new purchase flow started by purchase(). The signature is checked locally before
     * any server call. A failed check ends the purchase with onFailure, and consumeItem is not
     * reached.
     */
    PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            LorreRelLog.d("launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());

            boolean result = Security.verifyPurchase(purchaseData.getPurchaseData(), purchaseData.getSignature());
            LorreRelLog.d("onSuccess() :: verifyPurchase " + result);
            if (result) {
                doPurchase(purchaseData);
            } else {
                if (listener != null)
                    listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "Signature 정보가 유효하지 않습니다."));
            }

        }

        @Override
        public void onError(IapResult result) {
            LorreRelLog.e("launchPurchaseFlowAsync onError, " + result.toString());
            if (listener != null) {
                if (IapResult.RESULT_USER_CANCELED == result) {
                    listener.onCancel();
                } else {
                    listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, result.getDescription()));
                }
            }
        }

        @Override
        public void onErrorRemoteException() {
            LorreRelLog.e("launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "원스토어 서비스와 연결을 할 수 없습니다"));
            }
        }

        @Override
        public void onErrorSecurityException() {
            LorreRelLog.e("launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "비정상 앱에서 결제가 요청되었습니다"));
            }
        }

        @Override
        public void onErrorNeedUpdateException() {
            LorreRelLog.e("launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            updateOrInstallOneStoreService();
        }
    };

    /**
     * Used by loadPurchase, both at startup and from queryPurchases. Only in-app results are
     * handed on; other product types are ignored.
     */
    PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
        @Override
        public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
            LorreRelLog.d("queryPurchasesAsync onSuccess, " + purchaseDataList.toString());

            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                onLoadPurchaseInApp(purchaseDataList);
            }
        }

        @Override
        public void onError(IapResult result) {
            LorreRelLog.e("queryPurchasesAsync onError, " + result.toString());
            if (listener != null) {
                if (IapResult.RESULT_USER_CANCELED == result) {
                    listener.onCancel();
                } else {
                    listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, result.getDescription()));
                }
            }
        }

        @Override
        public void onErrorRemoteException() {
            LorreRelLog.e("queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "원스토어 서비스와 연결을 할 수 없습니다"));
            }
        }

        @Override
        public void onErrorSecurityException() {
            LorreRelLog.e("queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "비정상 앱에서 결제가 요청되었습니다"));
            }
        }

        @Override
        public void onErrorNeedUpdateException() {
            LorreRelLog.e("queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            updateOrInstallOneStoreService();
        }
    };

    /**
     * Consumption is the last store step; the purchase is then reported through sendChargeInfo.
     * When listener is null, a dialog is shown instead, because sendChargeInfo returns early
     * without a listener.
     */
    PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            LorreRelLog.d("consumeAsync onSuccess, " + purchaseData.toString());
            if (listener == null && activity != null) {
                // runOnUiThread posts the work so the dialog is built on the UI thread, whatever
                // thread delivers the callback. Errors while showing it are only logged.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new AlertDialog.Builder(activity).setMessage("정상처리 되지 않은 결제 건이 있어 재지급 요청했습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();

                        } catch (Exception e) {
                            LorreRelLog.e("", e);
                        }
                    }
                });

            }

            sendChargeInfo(purchaseData);
        }

        // Consume failures are mapped like the other listeners' failures, and sendChargeInfo is
        // not reached, so no charge info is sent.
        @Override
        public void onError(IapResult result) {
            LorreRelLog.e("consumeAsync onError, " + result.toString());

            if (listener != null) {
                if (IapResult.RESULT_USER_CANCELED == result) {
                    listener.onCancel();
                } else {
                    listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, result.getDescription()));
                }
            }
        }

        @Override
        public void onErrorRemoteException() {
            LorreRelLog.e("consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "원스토어 서비스와 연결을 할 수 없습니다"));
            }
        }

        @Override
        public void onErrorSecurityException() {
            LorreRelLog.e("consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "비정상 앱에서 결제가 요청되었습니다"));
            }
        }

        @Override
        public void onErrorNeedUpdateException() {
            LorreRelLog.e("consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            updateOrInstallOneStoreService();
        }
    };

    /**
     * Login flow launched from loadLoginFlow when the purchase query reports that login is needed.
     * Success is reported through onFailure with a fixed message rather than onSuccess. The
     * original purchase call ends there and has to be made again.
     */
    PurchaseClient.LoginFlowListener mLoginFlowListener = new PurchaseClient.LoginFlowListener() {
        @Override
        public void onSuccess() {
            LorreRelLog.d("launchLoginFlowAsync onSuccess");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "로그인에 성공했습니다. 결제를 다시 시도해 주세요."));
            }
        }

        @Override
        public void onError(IapResult result) {
            LorreRelLog.e("launchLoginFlowAsync onError, " + result.toString());
            if (listener != null) {
                if (IapResult.RESULT_USER_CANCELED == result) {
                    listener.onCancel();
                } else {
                    listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, result.getDescription()));
                }
            }
        }

        @Override
        public void onErrorRemoteException() {
            LorreRelLog.e("launchLoginFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "원스토어 서비스와 연결을 할 수 없습니다"));
            }
        }

        @Override
        public void onErrorSecurityException() {
            LorreRelLog.e("launchLoginFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            if (listener != null) {
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "비정상 앱에서 결제가 요청되었습니다"));
            }
        }

        @Override
        public void onErrorNeedUpdateException() {
            LorreRelLog.e("launchLoginFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            updateOrInstallOneStoreService();
        }
    };

    /**
     * Throws IllegalStateException before any setup when the Security helper or the store's
     * PurchaseClient class is missing at runtime. The same public key goes to Security for local
     * signature checks and to the client. connect() is called last, so detailList and the other
     * fields the callbacks use are already assigned.
     */
    public LorreRelBillingOnestore(Activity activity, String publicKey, @NonNull LorreRelPurchaseListener listener) {

        if (!LorreRelUtils.hasClass("io.lorrerel.billing.onestore.Security") ||
                !LorreRelUtils.hasClass("com.onestore.iap.api.PurchaseClient"))
            throw new IllegalStateException("Not found Onestore library. Did you import AAR?");

        this.activity = activity;
        this.listener = listener;
        Security.setPublicKey(publicKey);

        // create new instance with context and public key
        mPurchaseClient = new PurchaseClient(activity, publicKey);
        this.detailList = new LorreRelPurchaseDetailList();

        // connect to IAP application in One store
        mPurchaseClient.connect(mServiceConnectionListener);
    }

    /**
     * Ends the client's connection. connect() is only called in the constructor, so this object is
     * not reconnected after this.
     */
    @Override
    public void onDestroy() {
        LorreRelLog.d("onDestroy");
        if (mPurchaseClient == null) {
            LorreRelLog.d("PurchaseClient is not initialized");
            return;
        }
        mPurchaseClient.terminate();
    }

    /**
     * Returns detailList, rebuilding it from inventory only when the two sizes differ. Example: an
     * inventory of 3 with an empty list clears it and adds 3 items; the next call sees 3 == 3 and
     * returns the same list. While inventory is null, it returns whatever detailList holds, which
     * is empty at first. doPurchase and sendChargeInfo also call it, so they may rebuild
     * detailList as a side effect.
     */
    @Override
    public LorreRelPurchaseDetailList getDetails() {

        if (!standby)
            LorreRelLog.w("one store is not standby yet. return will null");

        if (inventory != null) {
            LorreRelLog.i("inventory - " + inventory.toString());

            if (inventory.size() == detailList.size()) {
                LorreRelLog.i("old detailList - " + detailList.toString());
                return detailList;
            }

            // Clearing first keeps the rebuild from appending to stale entries.
            detailList.clear();

            for (ProductDetail inv : inventory) {
                detailList.add(
                        new LorreRelPurchaseDetailList.NChargeItem(
                                inv.getProductId(),
                                inv.getType(),
                                inv.getPrice(),
                                inv.getTitle()
                        )
                );
            }

            LorreRelLog.i("new detailList - " + detailList.toString());
        }
        return detailList;
    }

    /**
     * Re-runs pending purchase loading. Each verified in-app purchase goes through server
     * processing and consumption again, and results reach the listener via sendChargeInfo.
     */
    @Override
    public void queryPurchases() {
        loadPurchase(IapEnum.ProductType.IN_APP);
    }


    /**
     * Before opening a new purchase screen, checks for an unconsumed in-app purchase of the same
     * product; a verified one is processed instead of buying again. Otherwise
     * launchPurchaseFlowAsync starts. Its result comes back through onActivityResult and
     * mPurchaseFlowListener.
     */
    @Override
    public void purchase(@NonNull final String productId, @Nullable final String purchaseMetaId) {
        LorreRelLog.d("purchase - " + productId + ", " + purchaseMetaId);

        if (mPurchaseClient == null) {
            LorreRelLog.d("PurchaseClient is not initialized");

            if (listener != null)
                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "PurchaseClient is not initialized"));
            return;
        }

        mPurchaseClient.queryPurchasesAsync(5, IapEnum.ProductType.IN_APP.getType(),
                new PurchaseClient.QueryPurchaseListener() {
                    @Override
                    public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                        LorreRelLog.d("queryPurchasesAsync onSuccess, " + purchaseDataList);

                        boolean bFound = false;
                        if(purchaseDataList != null) {
                            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                                for (PurchaseData purchase : purchaseDataList) {
                                    if (productId.equals(purchase.getProductId())) {
                                        // Only a purchase whose signature verifies counts as
                                        // found. An unverified match is skipped and the loop keeps
                                        // looking.
                                        bFound = Security.verifyPurchase(purchase.getPurchaseData(), purchase.getSignature());
                                        if(bFound) {
                                            doPurchase(purchase);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Returning here skips the new flow. With a null list, or with no
                            // verified match, the code falls through to a fresh purchase.
                            if(bFound)
                                return;
                        }

                        LorreRelLog.d("don't have remain purchase. try new flow.");
                        mPurchaseClient.launchPurchaseFlowAsync(5, activity, PURCHASE_REQUEST_CODE, productId, "",
                                IapEnum.ProductType.IN_APP.getType(), purchaseMetaId, "", false, mPurchaseFlowListener);
                    }

                    @Override
                    public void onError(IapResult result) {
                        LorreRelLog.e("queryPurchasesAsync onError, " + result.toString());
                        // A need-login result opens a confirmation dialog and then the login flow
                        // instead of failing. Other outcomes go to the listener.
                        if (IapResult.RESULT_NEED_LOGIN == result) {
                            loadLoginFlow();
                        } else if (IapResult.RESULT_USER_CANCELED == result) {
                            if (listener != null)
                                listener.onCancel();
                        } else {
                            if (listener != null)
                                listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, result.getDescription()));
                        }
                    }

                    @Override
                    public void onErrorRemoteException() {
                        LorreRelLog.e("queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
                        if (listener != null) {
                            listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "원스토어 서비스와 연결을 할 수 없습니다"));
                        }
                    }

                    @Override
                    public void onErrorSecurityException() {
                        LorreRelLog.e("queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
                        if (listener != null) {
                            listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "비정상 앱에서 결제가 요청되었습니다"));
                        }
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        LorreRelLog.e("queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
                        updateOrInstallOneStoreService();
                    }
                });
    }

    /**
     * First step after connecting. Its outcome arrives in mBillingSupportedListener, which
     * continues with the product and purchase queries.
     */
    private void checkBillingSupportedAndLoadPurchases() {
        LorreRelLog.d("checkBillingSupportedAndLoadPurchases()");
        if (mPurchaseClient == null) {
            LorreRelLog.d("PurchaseClient is not initialized");
            return;
        }
        // check that the One store app supports in-app billing
        mPurchaseClient.isBillingSupportedAsync(5, mBillingSupportedListener);
    }

    /**
     * Opens the store's own update or install flow using the activity. Every need-update callback
     * in this class ends here, and none of them notifies the listener.
     */
    private void updateOrInstallOneStoreService() {
        PurchaseClient.launchUpdateOrInstallFlow(activity);
    }

    /**
     * Queries owned purchases of the given type. Results go to mQueryPurchaseListener, which
     * handles only in-app ones.
     */
    private void loadPurchase(IapEnum.ProductType productType) {
        LorreRelLog.d("loadPurchase() :: productType - " + productType.getType());
        if (mPurchaseClient == null) {
            LorreRelLog.d("PurchaseClient is not initialized");
            return;
        }
        mPurchaseClient.queryPurchasesAsync(5, productType.getType(), mQueryPurchaseListener);
    }

    /**
     * Passes each purchase whose signature verifies to doPurchase, in list order. Unverified ones
     * are only logged and never reach the server or consumption.
     */
    private void onLoadPurchaseInApp(List<PurchaseData> purchaseDataList) {
        LorreRelLog.d("onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());
        for (PurchaseData purchase : purchaseDataList) {
            boolean result = Security.verifyPurchase(purchase.getPurchaseData(), purchase.getSignature());
            if (result) {
                doPurchase(purchase);
            } else {
                LorreRelLog.e("verification fail! - " + purchase.toString());
            }
        }
    }

    /**
     * Consumes the purchase in the store. It is called only from doPurchase's server callback, on
     * success or on code 405, so an item is not consumed before the server responds.
     */
    private void consumeItem(PurchaseData purchaseData) {
        LorreRelLog.d("consumeItem() :: getProductId - " + purchaseData.getProductId() +
                " getPurchaseId -" + purchaseData.getPurchaseId());
        if (mPurchaseClient == null) {
            LorreRelLog.d("PurchaseClient is not initialized");
            return;
        }
        mPurchaseClient.consumeAsync(5, purchaseData, mConsumeListener);
    }

    /**
     * Asks the user first; only the positive button launches the login flow. Declining just
     * dismisses the dialog, and the listener hears nothing more about this purchase.
     */
    private void loadLoginFlow() {
        LorreRelLog.d("loadLoginFlow()");
        if (mPurchaseClient == null) {
            LorreRelLog.d("PurchaseClient is not initialized");
            return;
        }
        alertDecision("원스토어 계정 정보를 확인 할 수 없습니다. 로그인 하시겠습니까?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPurchaseClient.launchLoginFlowAsync(5, activity, LOGIN_REQUEST_CODE, mLoginFlowListener);
            }
        });
    }

    /**
     * Shows a yes/no dialog on the UI thread. The positive button runs posListener and the
     * negative one only dismisses. The method is public, so it can be called with any message.
     */
    public void alertDecision(String message, final DialogInterface.OnClickListener posListener) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                bld.setMessage(message).setPositiveButton("네", posListener).setNegativeButton("아니오", null).create().show();
            }
        });
    }

    /**
     * Routes results of the login and purchase screens, by request code, to handleLoginData or
     * handlePurchaseData. A non-OK result is only logged, and other request codes fall through the
     * switch untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LorreRelLog.d("onActivityResult resultCode " + resultCode);
        switch (requestCode) {
            case LOGIN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (!mPurchaseClient.handleLoginData(data))
                        LorreRelLog.d("onActivityResult handleLoginData false ");

                } else {
                    LorreRelLog.d("onActivityResult user canceled");
                }
                break;
            case PURCHASE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Any exception from handlePurchaseData is logged and reported to the
                        // listener as a public key error.
                        if (!mPurchaseClient.handlePurchaseData(data))
                            LorreRelLog.d("onActivityResult handlePurchaseData false ");
                    } catch (Exception ex) {
                        LorreRelLog.e("public key incorrect", ex);
                        if (listener != null)
                            listener.onFailure(new LorreRelError(LorreRelError.CODE_PURCHASE_UNKNOWN_ERROR, "public key incorrect"));
                    }

                } else {
                    LorreRelLog.d("onActivityResult user canceled");
                }
                break;
        }
    }

    /**
     * Sends one verified purchase to the server, taking price and currency from inventory. If no
     * product matches, price stays 0 and currency stays empty. Server success consumes the
     * purchase. Code 405 also consumes it, as the log line explains. Any other error goes to the
     * listener and the purchase stays unconsumed.
     */
    private void doPurchase(final PurchaseData purchase) {

        LorreRelLog.d("uniqueId : " + purchase.getDeveloperPayload());

        String currency = "";
        double price = 0d;

        // Calling getDetails here also refreshes detailList. The store's price string is parsed as
        // a double, so "1100" becomes 1100.0 with currency "KRW".
        if (getDetails() != null && inventory != null) {
            for (ProductDetail inv : inventory) {
                if (inv.getProductId().equals(purchase.getProductId())) {
                    currency = "KRW";
                    price = Double.parseDouble(inv.getPrice());
                    break;
                }
            }
        }


        // Bundles the store's raw signed data for the server. A JSONException stops adding keys
        // and is ignored, so the server gets whatever was added before it.
        JSONObject userdata = new JSONObject();
        try {
            userdata.put("signature", purchase.getSignature());
            userdata.put("originPurchaseData", purchase.getPurchaseData());
            userdata.put("recurringState", purchase.getRecurringState());
            userdata.put("purchaseState", purchase.getPurchaseState());
        } catch (JSONException ignore) {
        }

        LorreRel.getInstance().doPurchase(LorreRelPaymentType.ONE,
                purchase.getDeveloperPayload(),
                purchase.getPackageName(),
                purchase.getProductId(),
                purchase.getPurchaseId(),
                "" /*productName*/,
                currency,
                price,
                userdata.toString(),
                new LorreRelListener<String>() {
                    @Override
                    public void onSuccess(String info) {
                        consumeItem(purchase);
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        if (error.getCode() == 405) {
                            LorreRelLog.i("provide item was failed in server. Consume the purchase in client because of processing it in server.");
                            consumeItem(purchase);
                        } else if (listener != null)
                            listener.onFailure(error);
                    }
                }
        );
    }

    /**
     * Builds charge info for the caller after consumption. It returns without calling back when
     * purchaseData or listener is null, or when inventory was never loaded.
     */
    private void sendChargeInfo(PurchaseData purchaseData) {
        if (purchaseData == null || listener == null)
            return;

        String currency = "";
        String productName = "";
        String price = "";

        // Unlike doPurchase, the price is kept as the store's string and the title becomes the
        // product name. A product missing from inventory yields empty strings for all three.
        if (getDetails() != null && inventory != null) {
            for (ProductDetail inv : inventory) {
                if (inv.getProductId().equals(purchaseData.getProductId())) {
                    currency = "KRW";
                    productName = inv.getTitle();
                    price = inv.getPrice();
                    break;
                }
            }
        } else {
            LorreRelLog.w("getDetails is null. Can't send a purchaseInfoListener");
            return;
        }

        LorreRelPurchaseInfo chargeInfo = new LorreRelPurchaseInfo(
                purchaseData.getDeveloperPayload(),
                purchaseData.getSignature(),
                purchaseData.getPurchaseData()
        );
        chargeInfo.setOrderId(purchaseData.getOrderId());
        chargeInfo.setCurrency(currency);
        chargeInfo.setProductName(productName);
        chargeInfo.setPrice(price);
        chargeInfo.setProductId(purchaseData.getProductId());
        // The only success callback this class sends to the listener. Both new and recovered
        // purchases arrive here only after consumption.
        listener.onSuccess(chargeInfo);
    }

}
