/*
 * Wraps the Glink cafe SDK behind one shared instance so callers need not track its state
 * themselves. init or initGlobal must run first: each reads credentials from resources through
 * LorreRel's application context, checks them and the presence of the Glink class, and only then
 * sets the initialized flag and passes them to Glink. Every method other than isShowGlink forwards
 * to its matching Glink call only when the Android version is supported and that flag is set;
 * otherwise the call is logged and dropped. Both init paths write the same flag, so the most
 * recent one decides whether forwarding is on.
 */
package io.lorrerel.navercafe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.Glink;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelUtils;

public class LorreRelNaverCafe {

    /**
     * Created eagerly when the class loads; getInstance returns this same object each time, so
     * callers that go through it share one initialized flag.
     */
    private static final LorreRelNaverCafe ourInstance = new LorreRelNaverCafe();

    public static LorreRelNaverCafe getInstance() {
        return ourInstance;
    }

    /**
     * Stays false until init or initGlobal passes all of its checks, and each of those methods
     * clears it before checking.
     */
    private boolean initialized = false;

    /**
     * Asks Glink on every call rather than caching the answer; the gated methods combine it with
     * the initialized flag.
     */
    private boolean isAvailable() { return Glink.isSupportAndroidVersion(); }

    /**
     * Unlike the other forwarding methods, this one checks neither isAvailable nor initialized, so
     * it reaches Glink even before init.
     */
    public boolean isShowGlink(Context context) {

        LorreRelLog.v("isShowGlink");

        return Glink.isShowGlink(context);
    }

    /**
     * Reads the credentials through LorreRel's application context; the context passed in is used
     * only for Glink.init.
     */
    public void init(Context context) {

        LorreRelLog.v("init");

        // Cleared first so that every early return below leaves the wrapper disabled, even after
        // an earlier successful init.
        initialized = false;

        // On an unsupported Android version nothing is read or logged here, the flag stays false,
        // and every gated method becomes a no-op.
        if(isAvailable()) {

            Log.i("version",  "LorreRelNaverCafe : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_navercafe_version));

            String clientId = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_naver_clientid);
            String secretId = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_naver_secretid);
            int cafeId = LorreRel.getInstance().getApplicationContext().getResources().getInteger(R.integer.lorrerel_naver_cafeid);

            // A cafe id of 0 counts as unset, like an empty string; for example, an empty client
            // id with a valid cafe id still logs the error and returns with the flag false.
            if(TextUtils.isEmpty(clientId) ||
                    TextUtils.isEmpty(secretId) ||
                    cafeId == 0) {

                LorreRelLog.e("If use NaverCafe that you must set 'lorrerel_naver_clientid' and 'lorrerel_naver_secretid' and 'lorrerel_naver_cafeid' in build.gradle!");
                return;
            }

            // Looks the SDK class up by its name, so a missing library is reported through the
            // log.
            if(!LorreRelUtils.hasClass("com.naver.glink.android.sdk.Glink")) {
                LorreRelLog.e("You must import 'cafeSdk.aar' file. Please check your 'libs' folder");
                return;
            }

            // The flag is set just before the SDK call, so the gated methods start forwarding from
            // here on.
            initialized = true;

            Glink.init(context, clientId, secretId, cafeId);
        }
    }

    public void initGlobal(Context context) {

        LorreRelLog.v("initGlobal");

        // Clears the same flag that init uses, so calling this after a successful init and then
        // failing a check turns forwarding off.
        initialized = false;

        if(isAvailable()) {

            String consumerKey = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_naver_global_consumerkey);
            String consumerSecretKey = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_naver_global_consumersecretkey);
            int communityNo = LorreRel.getInstance().getApplicationContext().getResources().getInteger(R.integer.lorrerel_naver_global_communityno);
            int loungeNo = LorreRel.getInstance().getApplicationContext().getResources().getInteger(R.integer.lorrerel_naver_global_loungeno);

            // All four values are required, and either number being 0 counts as missing, exactly
            // as the cafe id does in init.
            if(TextUtils.isEmpty(consumerKey) ||
                    TextUtils.isEmpty(consumerSecretKey) ||
                    communityNo == 0 ||
                    loungeNo == 0) {

                LorreRelLog.e("If use NaverCafe that you must set 'lorrerel_naver_global_consumerkey' and 'lorrerel_naver_global_consumersecretkey' and 'lorrerel_naver_global_communityno' and 'lorrerel_naver_global_loungeno' in build.gradle!");
                return;
            }

            if(!LorreRelUtils.hasClass("com.naver.glink.android.sdk.Glink")) {
                LorreRelLog.e("You must import 'cafeSdk.aar' file. Please check your 'libs' folder");
                return;
            }

            initialized = true;

            // Unlike init, this path does not log the module version before reading its keys.
            Glink.initGlobal(context, consumerKey, consumerSecretKey, communityNo, loungeNo);
        }
    }

    public void setChannelCode(String channelCode) {

        LorreRelLog.v("setChannelCode - " + channelCode);

        // Both conditions are needed: isAvailable alone would let calls through before init, and
        // the flag alone does not re-check the version.
        if(isAvailable() && initialized) {
            Glink.setChannelCode(channelCode);
        }
    }

    /**
     * heightPercentage goes to Glink unchanged, with no range check here.
     */
    public void setWidgetPosition(Context context, boolean isLeft, int heightPercentage) {

        LorreRelLog.v("setWidgetPosition - " + isLeft + ", " + heightPercentage);

        if(isAvailable() && initialized) {
            Glink.setWidgetStartPosition(context, isLeft, heightPercentage);
        }
    }

    /**
     * The member id is logged verbatim before the gate, so it appears in verbose logs even when
     * nothing is forwarded.
     */
    public void setUserId(Context context, String memberid) {

        LorreRelLog.v("setUserId - " + memberid);

        if(isAvailable() && initialized) {
            Glink.syncGameUserId(context, memberid);
        }
    }

    public void setWidgetEnable(Context context, boolean enable) {

        LorreRelLog.v("setWidgetEnable - " + enable);

        if(isAvailable() && initialized) {
            // One flag picks between two SDK calls: true starts the widget and false stops it.
            if (enable) {
                Glink.startWidget(context);
            } else {
                Glink.stopWidget(context);
            }
        }
    }

    public void setUseVideoRecord(Context context, boolean enable) {

        LorreRelLog.v("setUseVideoRecord - " + enable);

        if(isAvailable() && initialized) {
            Glink.setUseVideoRecord(context, enable);
        }
    }

    public void setUseScreenshot(Context context, boolean enable) {

        LorreRelLog.v("setUseScreenshot - " + enable);

        if(isAvailable() && initialized) {
            Glink.setUseScreenshot(context, enable);
        }
    }

    /**
     * Passes the flag straight through; it affects only whether Glink shows the widget after the
     * SDK unloads.
     */
    public void showWidgetWhenUnloadSdk(Context context, boolean enable) {

        LorreRelLog.v("showWidgetWhenUnloadSdk - " + enable);

        if(isAvailable() && initialized) {
            Glink.showWidgetWhenUnloadSdk(context, enable);
        }
    }

    public void setTransparentable(Context context, boolean enable) {
        LorreRelLog.v("setTransparentable - " + enable);

        if(isAvailable() && initialized) {
            Glink.setTransparentable(context, enable);
        }
    }

    /**
     * Listeners are registered only once initialized; one set before init is dropped and must be
     * set again afterwards.
     */
    public void setOnSdkStartedListener(Glink.OnSdkStartedListener listener) {

        LorreRelLog.v("setOnSdkStartedListener");

        if(isAvailable() && initialized) {
            Glink.setOnSdkStartedListener(listener);
        }
    }

    public void setOnSdkStoppedListener(Glink.OnSdkStoppedListener listener) {

        LorreRelLog.v("setOnSdkStoppedListener");

        if(isAvailable() && initialized) {
            Glink.setOnSdkStoppedListener(listener);
        }
    }

    /**
     * Same gate as the other listener setters, so registration order relative to init matters here
     * too.
     */
    public void setOnClickAppSchemeBannerListener(Glink.OnClickAppSchemeBannerListener listener) {

        LorreRelLog.v("setOnClickAppSchemeBannerListener");

        if(isAvailable() && initialized) {
            Glink.setOnClickAppSchemeBannerListener(listener);
        }
    }

    public void setOnJoinedListener(Glink.OnJoinedListener listener) {

        LorreRelLog.v("setOnJoinedListener");

        if(isAvailable() && initialized) {
            Glink.setOnJoinedListener(listener);
        }
    }

    public void setOnPostedArticleListener(Glink.OnPostedArticleListener listener) {

        LorreRelLog.v("setOnPostedArticleListener");

        if(isAvailable() && initialized) {
            Glink.setOnPostedArticleListener(listener);
        }
    }

    public void setOnPostedCommentListener(Glink.OnPostedCommentListener listener) {

        LorreRelLog.v("setOnPostedCommentListener");

        if(isAvailable() && initialized) {
            Glink.setOnPostedCommentListener(listener);
        }
    }

    public void setOnVotedListener(Glink.OnVotedListener listener) {

        LorreRelLog.v("setOnVotedListener");

        if(isAvailable() && initialized) {
            Glink.setOnVotedListener(listener);
        }
    }

    public void setOnWidgetScreenshotClickListener(Glink.OnWidgetScreenshotClickListener listener) {

        LorreRelLog.v("setOnWidgetScreenshotClickListener");

        if(isAvailable() && initialized) {
            Glink.setOnWidgetScreenshotClickListener(listener);
        }
    }

    /**
     * Last of the listener setters; each one replaces the Glink registration only when the gate
     * passes.
     */
    public void setOnRecordFinishListener(Glink.OnRecordFinishListener listener) {

        LorreRelLog.v("setOnRecordFinishListener");

        if(isAvailable() && initialized) {
            Glink.setOnRecordFinishListener(listener);
        }
    }

    /**
     * The start methods open SDK screens and, like the setters, do nothing before a successful
     * init.
     */
    public void startHome(Context context) {

        LorreRelLog.v("startHome");

        if(isAvailable() && initialized) {
            Glink.startHome(context);
        }
    }

    public void startWrite(Context context) {

        LorreRelLog.v("startWrite");

        if(isAvailable() && initialized) {
            Glink.startWrite(context);
        }
    }

    /**
     * The image URI string is handed to Glink as is, with no parsing or null check in this
     * wrapper.
     */
    public void startImageWrite(Context context, String imageUri) {

        LorreRelLog.v("startImageWrite - " + imageUri);

        if(isAvailable() && initialized) {
            Glink.startImageWrite(context, imageUri);
        }
    }

    /**
     * Mirrors startImageWrite, but passes the URI to the video writing screen.
     */
    public void startVideoWrite(Context context, String videoUri) {

        LorreRelLog.v("startVideoWrite - " + videoUri);

        if(isAvailable() && initialized) {
            Glink.startVideoWrite(context, videoUri);
        }
    }

    public void startAllImages(Context context) {

        LorreRelLog.v("startAllImages");

        if(isAvailable() && initialized) {
            Glink.startAllImages(context);
        }
    }

    public void startAllVideos(Context context) {

        LorreRelLog.v("startAllVideos");

        if(isAvailable() && initialized) {
            Glink.startAllVideos(context);
        }
    }

    /**
     * menuid is forwarded unchanged, with no validation here.
     */
    public void startMenu(Context context, int menuid) {

        LorreRelLog.v("startMenu - " + menuid);

        if(isAvailable() && initialized) {
            Glink.startMenu(context, menuid);
        }
    }


}
