/*
 * Connects the LorreRel ad actions to the Adjust SDK. The constructor reads the app token,
 * environment and optional signature from string resources, builds an AdjustConfig and starts
 * Adjust; this is registered as its attribution listener. The initialized flag, set only when the
 * token is non-empty, gates every later call. The one-argument update drives Adjust sessions on
 * RESUME and PAUSE. The two-argument update turns typed payloads into Adjust events keyed by their
 * adjust key.
 */
package io.lorrerel.ad.adjust;

import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;

import io.lorrerel.ad.LorreRelAd;
import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.LorreRelAdInterface;
import io.lorrerel.ad.builders.LorreRelAdEventBuilder;
import io.lorrerel.ad.builders.LorreRelAdLevelBuilder;
import io.lorrerel.ad.builders.LorreRelAdTutorialBuilder;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelPurchaseInfo;

/**
 * Forwards LorreRel actions to the Adjust SDK, but does nothing unless the app token resource is
 * non-empty.
 */
public class LorreRelAdAdjust implements LorreRelAdInterface, OnAttributionChangedListener {

    /**
     * Stays false when the token resource is empty, so that instance never calls Adjust at all.
     */
    private boolean initialized = false;

    public LorreRelAdAdjust() {

        Log.i("version", "LorreRelAdAdjust : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_adadjust_version));

        initialized = false;

        //Adjust App Token
        final String appToken = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_adjust_apptoken);
        // An empty token only logs an error; the object is still built and can be added to
        // LorreRelAd, but it ignores every action.
        if (TextUtils.isEmpty(appToken)) {
            LorreRelLog.e("If use Adjust that you must set 'lorrerel_adjust_apptoken' in build.gradle!");
        }
        else {

            // Sandbox is read once here, so LorreRelAd.setSandbox must run before this constructor;
            // later changes alter neither environment nor log level.
            final String environment = LorreRelAd.getInstance().isSandbox()
                    ? AdjustConfig.ENVIRONMENT_SANDBOX
                    : AdjustConfig.ENVIRONMENT_PRODUCTION;

            AdjustConfig config =
                    new AdjustConfig(
                            LorreRel.getInstance().getApplicationContext(),
                            appToken,
                            environment);

            // Registering here means onAttributionChanged is only ever wired up for instances that
            // reached this branch.
            config.setOnAttributionChangedListener(this);

            //Adjust Log 설정
            if (LorreRelAd.getInstance().isSandbox()) {
                config.setLogLevel(LogLevel.VERBOSE);
            }
            else {
                config.setLogLevel(LogLevel.ERROR);
            }

            //Adjust Signature
            String signature = LorreRel.getInstance().getApplicationContext()
                    .getResources()
                    .getString(R.string.lorrerel_adjust_signature);
            if (!TextUtils.isEmpty(signature)) {
                // Example: a resource of "(1, 2, 3, 4, 5)" loses its parentheses, giving "1, 2, 3,
                // 4, 5".
                if (signature.startsWith("(")) {
                    signature = signature.substring(1);
                }
                if (signature.endsWith(")")) {
                    signature = signature.substring(0, signature.length() - 1);
                }
                String[] sig = signature.split(",");
                // A count other than five throws out of the constructor before initialized is set
                // and before Adjust.onCreate runs. So the whole object fails, not just the secret.
                if (sig.length != 5) {
                    throw new IllegalArgumentException("You input adjust signature value in build.gradle. but value was wrong!");
                }
                else {
                    try {
                        // Each part is trimmed before parsing, so spaces after commas are allowed.
                        // A part that is not a long is only logged, and Adjust then starts without
                        // an app secret.
                        config.setAppSecret(Long.parseLong(sig[0].trim()), Long.parseLong(sig[1].trim()), Long.parseLong(sig[2].trim()), Long.parseLong(sig[3].trim()), Long.parseLong(sig[4].trim()));
                    } catch (Exception e) {
                        LorreRelLog.e("adjust SDK signature error", e);
                    }
                }
            }

            // Set only on this path, which reaches Adjust.onCreate. An empty signature resource
            // also leads here, and Adjust then starts without a secret.
            initialized = true;

            //Adjust Start
            Adjust.onCreate(config);
        }
    }

    /**
     * Only RESUME and PAUSE do anything in this overload. APPLICATION_START and all payload
     * actions need the two-argument form to reach Adjust.
     */
    @Override
    public void update(LorreRelAdActions action) {

        LorreRelLog.d("update - " + action.toString());

        if (initialized) {

            switch (action) {
                case RESUME:
                    Adjust.onResume();
                    break;
                case PAUSE:
                    Adjust.onPause();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each case needs o to be the matching type and to carry a non-empty adjust key; otherwise it
     * does nothing without logging. Example: LEVEL with a LorreRelAdLevelBuilder whose key is
     * "abc" tracks one event "abc", but LEVEL with a String tracks nothing. RESUME and PAUSE fall
     * to default here.
     */
    @Override
    public void update(LorreRelAdActions action, Object o) {

        LorreRelLog.d("update - " + action.toString());

        if (initialized) {

            switch (action) {
                case APPLICATION_START:
                    // For APPLICATION_START the object is the Adjust event token itself, not a
                    // builder.
                    if (o != null && o instanceof String) {
                        String key = (String) o;
                        LorreRelLog.i("APPLICATION_START - " + key);
                        if (!TextUtils.isEmpty(key)) {
                            AdjustEvent event = new AdjustEvent(key);
                            Adjust.trackEvent(event);
                        }
                    }
                    break;
                case LEVEL:
                    if (o != null && o instanceof LorreRelAdLevelBuilder) {
                        LorreRelAdLevelBuilder levelBuilder = (LorreRelAdLevelBuilder) o;
                        LorreRelLog.i("levelBuilder - " + levelBuilder.toString());
                        if (!TextUtils.isEmpty(levelBuilder.getAdjustKey())) {
                            AdjustEvent event = new AdjustEvent(levelBuilder.getAdjustKey());
                            Adjust.trackEvent(event);
                        }
                    }
                    break;
                case BILLING:
                    if (o != null && o instanceof LorreRelPurchaseInfo) {
                        LorreRelPurchaseInfo chargeInfo = (LorreRelPurchaseInfo) o;
                        LorreRelLog.i("chargeInfo - " + chargeInfo.toString());
                        if (!TextUtils.isEmpty(chargeInfo.getAdjustKey())) {
                            AdjustEvent event = new AdjustEvent(chargeInfo.getAdjustKey());
                            // Price must parse as a double, e.g. "1.99"; otherwise the exception
                            // reaches LorreRelAd.tracking, which logs it and goes on to the later
                            // ads.
                            event.setRevenue(Double.parseDouble(chargeInfo.getPrice()), chargeInfo.getCurrency());
                            // The order id is passed unchecked; a null order id still reaches
                            // setOrderId.
                            event.setOrderId(chargeInfo.getOrderId());
                            Adjust.trackEvent(event);
                        }
                    }
                    break;
                case EVENT:
                    if (o != null && o instanceof LorreRelAdEventBuilder) {
                        LorreRelAdEventBuilder eventBuilder = (LorreRelAdEventBuilder) o;
                        LorreRelLog.i("convert event - " + eventBuilder.toString());
                        if (!TextUtils.isEmpty(eventBuilder.getAdjustKey())) {
                            AdjustEvent event = new AdjustEvent(eventBuilder.getAdjustKey());
                            Adjust.trackEvent(event);
                        }
                    }
                    break;
                case TUTORIAL_COMPLETE:
                    if (o != null && o instanceof LorreRelAdTutorialBuilder) {
                        LorreRelAdTutorialBuilder tutorialBuilder = (LorreRelAdTutorialBuilder) o;
                        LorreRelLog.i("convert event - " + tutorialBuilder.toString());
                        if (!TextUtils.isEmpty(tutorialBuilder.getAdjustKey())) {
                            AdjustEvent event = new AdjustEvent(tutorialBuilder.getAdjustKey());
                            Adjust.trackEvent(event);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setUserId(String memberId) {

        if (!initialized) {

        }
    }

    /**
     * Adjust calls this with attribution data; it logs the attribution only when the token path
     * ran and the data is non-null.
     */
    @Override
    public void onAttributionChanged(AdjustAttribution adjustAttribution) {
        if (initialized && adjustAttribution != null) {
            LorreRelLog.i("onAttributionChanged - " + adjustAttribution.toString());
            String trackerToken = adjustAttribution.trackerToken;
            String trackerName = adjustAttribution.trackerName;
            String network = adjustAttribution.network;
            String campaign = adjustAttribution.campaign;
            String adgroup = adjustAttribution.adgroup;
            String creative = adjustAttribution.creative;
            String clickLabel = adjustAttribution.clickLabel;
            String adid = adjustAttribution.adid;
        }
    }
}
