// Stand-in for Google Play services' AdvertisingIdClient: logs what it is given and answers one
// advertising id per run.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) {
        Log.i("AdvertisingIdClient", "getAdvertisingIdInfo " + context);
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return ID;
        }
    }
}
