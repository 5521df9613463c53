package io.lorrerel.common;

import android.content.Intent;

/**
 * A store's billing module, created by LorreRel when a login succeeds.
 */
public interface LorreRelBillingInterface {
    void onDestroy();

    LorreRelPurchaseDetailList getDetails();

    void purchase(String productId, String uniqueId);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void queryPurchases();
}
