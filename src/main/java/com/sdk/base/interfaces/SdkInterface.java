package com.sdk.base.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.sdk.PackInitializeConfig;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCRoleInfo;

import platform.Platform;

/** Base of a channel agent: Platform creates it, sets activity, platform and userListener, then calls onCreate. */
public abstract class SdkInterface {
    public Activity activity;
    public Platform platform;
    public NPCUserListener userListener;

    public void runInThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public void runInSysThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Runs an action that Platform does not know. */
    public abstract void doAction(String action, Object[] args);

    /** True when the agent takes the action itself, before Platform's own handling. */
    public abstract boolean doAction_cover(String action, Object[] args);

    public abstract String[] getGlobalVarStr(PackInitializeConfig pkc, String agent, String channel);

    public abstract void Initialize(boolean isLandscape, boolean isTest, NPCInitSDKListener initSDKListener);

    public abstract void login();

    public abstract void logout();

    public abstract void pay(NPCPayInfo payInfo, NPCPayResultListener resultListener);

    public abstract void exit(NPCExitListener exitListener);

    public abstract void submitGameInfo(int type, NPCRoleInfo roleInfo);

    public abstract void onLevelUP(NPCRoleInfo roleInfo);
}
