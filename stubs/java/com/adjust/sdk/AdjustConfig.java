// Stand-in for the Adjust SDK's AdjustConfig: logs what it is given and keeps it for Adjust.onCreate.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    String appToken;
    String environment;
    LogLevel logLevel;
    long[] appSecret;

    public AdjustConfig(Context context, String appToken, String environment) {
        Log.i("Adjust", "AdjustConfig " + appToken + " " + environment);
        this.appToken = appToken;
        this.environment = environment;
    }

    /**
     * The listener is only logged and never called here, whereas the real SDK calls it when
     * attribution changes.
     */
    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        Log.i("Adjust", "setOnAttributionChangedListener " + listener);
    }

    public void setLogLevel(LogLevel logLevel) {
        Log.i("Adjust", "setLogLevel " + logLevel);
        this.logLevel = logLevel;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[]{secretId, info1, info2, info3, info4};
        Log.i("Adjust", "setAppSecret " + Arrays.toString(appSecret));
    }
}
