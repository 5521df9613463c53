// Stand-in for AdBrix Remastered commerce events (com.igaworks.v2.abxExtensionApi.AbxCommon): logs
// what it is given into AdBrixRm.calls.
package com.igaworks.v2.abxExtensionApi;

import com.igaworks.v2.core.AdBrixRm;

import java.util.List;

public class AbxCommon {

    public static void purchase(String orderId, List<AdBrixRm.CommerceProductModel> products, double discount,
                                double deliveryCharge, AdBrixRm.CommercePaymentMethod method) {
        AdBrixRm.log("purchase " + orderId + " " + products + " " + discount + " " + deliveryCharge + " " + method);
    }
}
