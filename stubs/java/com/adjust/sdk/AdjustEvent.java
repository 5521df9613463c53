// Stand-in for the Adjust SDK's AdjustEvent: logs what it is given and keeps it for Adjust.trackEvent.
package com.adjust.sdk;

import android.util.Log;

public class AdjustEvent {

    String token;
    Double revenue;
    String currency;
    String orderId;

    public AdjustEvent(String token) {
        Log.i("Adjust", "AdjustEvent " + token);
        this.token = token;
    }

    public void setRevenue(double revenue, String currency) {
        Log.i("Adjust", "setRevenue " + revenue + " " + currency);
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        Log.i("Adjust", "setOrderId " + orderId);
        this.orderId = orderId;
    }
}
