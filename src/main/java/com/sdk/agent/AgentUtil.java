package com.sdk.agent;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AgentUtil {

    /** The advertising id, "" when Play services can't give it. Blocks: call it off the UI thread. */
    public static String getGPId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.e("SdkInvoker", "getGPId: " + e);
            return "";
        }
    }
}
