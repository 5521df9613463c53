// Stand-in for the Naver Cafe SDK (com.naver.glink.android.sdk.Glink) and the listener types it takes:
// logs what it is given, keeps each call in calls and the last context in context.
package com.naver.glink.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Glink {

    public static final List<String> calls = new ArrayList<>();
    public static Context context;

    private static void log(Context c, String s) {
        context = c;
        log(s);
    }

    private static void log(String s) {
        Log.i("Glink", s);
        calls.add(s);
    }

    /**
     * These listener types declare no methods here, unlike the SDK's, and no setter ever calls the
     * listener it is given.
     */
    public interface OnSdkStartedListener {}
    public interface OnSdkStoppedListener {}
    public interface OnClickAppSchemeBannerListener {}
    public interface OnJoinedListener {}
    public interface OnPostedArticleListener {}
    public interface OnPostedCommentListener {}
    public interface OnVotedListener {}
    public interface OnWidgetScreenshotClickListener {}
    public interface OnRecordFinishListener {}

    /**
     * Always true in this stub, unlike the Naver Cafe SDK, which checks the device's Android
     * version.
     */
    public static boolean isSupportAndroidVersion() {
        return true;
    }

    /**
     * Always false in this stub, where the SDK reports whether its screen is shown.
     */
    public static boolean isShowGlink(Context c) {
        log(c, "isShowGlink");
        return false;
    }

    public static void init(Context c, String clientId, String clientSecret, int cafeId) {
        log(c, "init " + clientId + " " + clientSecret + " " + cafeId);
    }

    public static void initGlobal(Context c, String consumerKey, String consumerSecretKey, int communityNo, int loungeNo) {
        log(c, "initGlobal " + consumerKey + " " + consumerSecretKey + " " + communityNo + " " + loungeNo);
    }

    public static void setChannelCode(String channelCode) {
        log("setChannelCode " + channelCode);
    }

    public static void setWidgetStartPosition(Context c, boolean isLeft, int heightPercentage) {
        log(c, "setWidgetStartPosition " + isLeft + " " + heightPercentage);
    }

    public static void syncGameUserId(Context c, String gameUserId) {
        log(c, "syncGameUserId " + gameUserId);
    }

    public static void startWidget(Context c) {
        log(c, "startWidget");
    }

    public static void stopWidget(Context c) {
        log(c, "stopWidget");
    }

    public static void setUseVideoRecord(Context c, boolean use) {
        log(c, "setUseVideoRecord " + use);
    }

    public static void setUseScreenshot(Context c, boolean use) {
        log(c, "setUseScreenshot " + use);
    }

    public static void showWidgetWhenUnloadSdk(Context c, boolean show) {
        log(c, "showWidgetWhenUnloadSdk " + show);
    }

    public static void setTransparentable(Context c, boolean transparentable) {
        log(c, "setTransparentable " + transparentable);
    }

    public static void setOnSdkStartedListener(OnSdkStartedListener l) {
        log("setOnSdkStartedListener " + l);
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener l) {
        log("setOnSdkStoppedListener " + l);
    }

    public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener l) {
        log("setOnClickAppSchemeBannerListener " + l);
    }

    public static void setOnJoinedListener(OnJoinedListener l) {
        log("setOnJoinedListener " + l);
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener l) {
        log("setOnPostedArticleListener " + l);
    }

    public static void setOnPostedCommentListener(OnPostedCommentListener l) {
        log("setOnPostedCommentListener " + l);
    }

    public static void setOnVotedListener(OnVotedListener l) {
        log("setOnVotedListener " + l);
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener l) {
        log("setOnWidgetScreenshotClickListener " + l);
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener l) {
        log("setOnRecordFinishListener " + l);
    }

    public static void startHome(Context c) {
        log(c, "startHome");
    }

    public static void startWrite(Context c) {
        log(c, "startWrite");
    }

    public static void startImageWrite(Context c, String imageUri) {
        log(c, "startImageWrite " + imageUri);
    }

    public static void startVideoWrite(Context c, String videoUri) {
        log(c, "startVideoWrite " + videoUri);
    }

    public static void startAllImages(Context c) {
        log(c, "startAllImages");
    }

    public static void startAllVideos(Context c) {
        log(c, "startAllVideos");
    }

    public static void startMenu(Context c, int menuId) {
        log(c, "startMenu " + menuId);
    }
}
