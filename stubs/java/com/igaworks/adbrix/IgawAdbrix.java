// Stand-in for IGAWorks AdBrix (com.igaworks.adbrix.IgawAdbrix): logs what it is given and keeps each
// call in calls.
package com.igaworks.adbrix;

import android.app.Activity;
import android.util.Log;

import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

import java.util.ArrayList;
import java.util.List;

public class IgawAdbrix {

    /**
     * Unlike the SDK, these methods send nothing anywhere; the list only grows until cleared.
     */
    public static final List<String> calls = new ArrayList<>();

    private static void log(String s) {
        Log.i("IgawAdbrix", s);
        calls.add(s);
    }

    public static void firstTimeExperience(String name) {
        log("firstTimeExperience " + name);
    }

    public static void retention(String name) {
        log("retention " + name);
    }

    public static void purchase(Activity activity, String orderId, IgawCommerceProductModel product,
                                IgawCommerce.IgawPaymentMethod method) {
        log("purchase " + activity + " " + orderId + " " + product + " " + method);
    }
}
