/*
 * Agent_impl connects the game's generic SDK calls to the LorreRel login, purchase, push and
 * ad-tracking services and to AdBrixRm analytics. onCreate registers the sign-in channels, ads and
 * purchase listener, then sends an "active" ping. login and the channel logins share
 * loginCallback, which reports to userListener. pay keeps the game's result listener and starts a
 * purchase whose success is checked with the game server over MessageManager protocol 3002 before
 * the listener hears back. String actions arrive through doAction_cover and doPlatformAction, and
 * most answers go back through platform.sdkHelpCallback, with 2 on success paths and 3 on failure
 * paths.
 */
package com.sdk.agent;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.igaworks.v2.abxExtensionApi.AbxCommon;
import com.igaworks.v2.abxExtensionApi.AbxGame;
import com.igaworks.v2.core.AdBrixRm;
import com.naver.glink.android.sdk.Glink;
import com.zenravio.sdk.caui.DataTracking;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.utils.DeviceInfo;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.view.WebDialog;
import com.sdk.PackInitializeConfig;
import com.sdk.base.interfaces.NPCExitListener;
import com.sdk.base.interfaces.NPCInitSDKListener;
import com.sdk.base.interfaces.NPCPayResultListener;
import com.sdk.base.interfaces.SdkInterface;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCRoleInfo;
import com.sdk.base.model.NPCUser;

import io.lorrerel.ad.LorreRelAd;
import io.lorrerel.ad.LorreRelAdActions;
import io.lorrerel.ad.builders.LorreRelAdEventBuilder;
import io.lorrerel.ad.builders.LorreRelAdLevelBuilder;
import io.lorrerel.ad.facebook.LorreRelAdFacebook;
import io.lorrerel.channel.LorreRelAppStatusChannelListener;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.channel.facebook.LorreRelFacebook;
import io.lorrerel.channel.google.signin.LorreRelGoogleSignin;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAgreeBuilder;
import io.lorrerel.common.LorreRelAgreeInfo;
import io.lorrerel.common.LorreRelAppCloseListener;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelAppStatusListener;
import io.lorrerel.common.LorreRelChat;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLocalPushBuilder;
import io.lorrerel.common.LorreRelPurchaseInfo;
import io.lorrerel.common.LorreRelPurchaseListener;
import io.lorrerel.navercafe.LorreRelNaverCafe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import platform.common.DeviceState;
import platform.common.SharedPreferencesUtil;
import platform.network.MessageCallback;
import platform.network.MessageManager;

public class Agent_impl extends SdkInterface {
    /**
     * gamepot会员id
     */
    public static String curMemberid = null;
    public static final String payBillingRecord = "koreabilling";
    /**
     * Callback from the latest pay call. Each path that reports a result calls onPayResult once (0
     * for a verified purchase, 1 for failure or cancel) and then sets this to null, so a later
     * callback for the same purchase finds null and reports nothing.
     */
    NPCPayResultListener payResultListener;
    /**
     * Kept from Initialize, which reports to it at once.
     */
    NPCInitSDKListener sdkInitSDKListener;
    /**
     * agent and channel are first set by getGlobalVarStr and then overwritten from platform in
     * sendActive. Both go into the verification request, and channel also goes into the purchase
     * extra string.
     */
    String agent = "";
    String channel = "";
    /**
     * Passed to LorreRel setup in onCreate. On an update or maintenance status it shows the status
     * popup.
     */
    LorreRelAppStatusListener mAppStatusListener = new LorreRelAppStatusListener() {

        @Override
        public void onNeedUpdate(LorreRelAppStatus data) {

            // onNext does nothing, so the popup only has an effect on close, which finishes the
            // activity and leaves the game.
            LorreRel.getInstance().showAppStatusPopup(activity, data, new LorreRelAppCloseListener() {
                @Override
                public void onNext(Object o) {
                }

                @Override
                public void onClose() {
                    activity.finish();
                }
            });

        }

        @Override
        public void onMainternance(LorreRelAppStatus data) {

            // Same handling as an update: closing the maintenance popup finishes the activity.
            LorreRel.getInstance().showAppStatusPopup(activity, data, new LorreRelAppCloseListener() {
                @Override
                public void onNext(Object o) {
                }

                @Override
                public void onClose() {
                    activity.finish();
                }
            });
        }

    };
    /**
     * Registered in onCreate. On success the game's pay listener is not called here; it is called
     * later from the server verification reply that validateBilling starts.
     */
    LorreRelPurchaseListener lorreRelPurchaseListener = new LorreRelPurchaseListener<LorreRelPurchaseInfo>() {
        @Override
        public void onSuccess(LorreRelPurchaseInfo data) {


            // The billing tracking event is sent before verification, so it is recorded even if
            // the server later rejects the order.
            LorreRelAd.getInstance().tracking(LorreRelAdActions.BILLING, data);


            Log.i("SdkInvoker", String.format("pay onSuccess: Currency=%s, orderId=%s  price=%s  productid=%s uniqueid=%s productName=%s", data.getCurrency(), data.getOrderId(), data.getPrice(), data.getProductId(), data.getUniqueId(), data.getProductName()));
            Log.i("SdkInvoker", "pay success:" + data.toJSONString());
            // Starts the asynchronous 3002 verification. The result reaches payResultListener only
            // when the server replies.
            validateBilling(data);

            // purchaseEvent catches its own errors, so this outer catch only guards the call
            // itself. A failed AdBrix event never affects the pay result.
            try {
                purchaseEvent(data.getOrderId(), data.getPrice(), data.getProductId(), data.getProductName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(LorreRelError data) {
            Log.i("SdkInvoker", "pay onFailure: " + data.toJSONString());
            // A failure from the store reports 1 at once, without any server check. It also stores
            // the "payFailure"/"flag" preference and shows the error message.
            if (payResultListener != null) {
                payResultListener.onPayResult(1, null);
                payResultListener = null;
            }
            SharedPreferencesUtil.save(activity, "payFailure", "flag", "true");

            toastInfo(data.getMessage() + "");

        }

        @Override
        public void onCancel() {
            Log.i("SdkInvoker", "pay onCancel");
            if (payResultListener != null) {
                payResultListener.onPayResult(1, null);
                payResultListener = null;
            }
        }
    };


    /**
     * Sent as the first element of the verification parameters.
     */
    public String appid = "28";

    @Override
    public void doAction(String action, Object[] args) {


    }

    @Override
    public boolean doAction_cover(String action, Object[] args) {
        Log.i("SdkInvoker", "agent impl doAction:" + action);
        if (action.equals(NPCLOGIN)) {
            return true;
        } else if (action.equalsIgnoreCase(SetPayType)) {
            return true;
        } else if (action.equalsIgnoreCase(ShowUrlView)) {
            ShowUrlView(action, args);
            return true;
        } else if (action.equalsIgnoreCase(checkRealName)) {
            return true;
        } else if (action.equalsIgnoreCase(CreateRole)) {
            CreateRole(action, args);
            return true;
        } else if (action.equalsIgnoreCase(doPlatformAction)) {
            // Only doPlatformAction is handed to runInThread. ShowUrlView and CreateRole run on
            // the caller's thread.
            runInThread(new Runnable() {
                @Override
                public void run() {
                    doPlatformAction(action, args);
                }
            });


            return true;
        }


        return false;
    }

    /**
     * Set true by the first Initialize call and never reset.
     */
    boolean hadInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SdkInvoker", "onCreate init agent_impl");


        // setup must run before channels, ads and the purchase listener are registered, because
        // they are all reached through the LorreRel singletons.
        LorreRel.getInstance().setup(activity.getApplicationContext(), mAppStatusListener);
        // The Google and Facebook channels are registered here. Login, linking and unlinking for
        // those types depend on this registration.
        LorreRelChannel.getInstance().addChannel(activity, LorreRelChannelType.GOOGLE, new LorreRelGoogleSignin());
        LorreRelChannel.getInstance().addChannel(activity, LorreRelChannelType.FACEBOOK, new LorreRelFacebook());
        LorreRelAd.getInstance().setActivity(activity);
        LorreRelAd.getInstance().addAd(new LorreRelAdFacebook());

        // Must be in place before any purchase call, or purchase results never reach
        // lorreRelPurchaseListener and the game's pay listener.
        LorreRel.getInstance().setPurchaseListener(lorreRelPurchaseListener);

        // APPLICATION_START is tracked once for each onCreate. onResume and onPause track the
        // later foreground and background changes.
        LorreRelAd.getInstance().tracking(LorreRelAdActions.APPLICATION_START);

        LorreRelNaverCafe.getInstance().init(activity);

        // Configures AdBrixRm batching to the minimum event-count interval and the maximum time
        // interval.
        AdBrixRm.setEventUploadCountInterval(AdBrixRm.AdBrixEventUploadCountInterval.MIN);
        AdBrixRm.setEventUploadTimeInterval(AdBrixRm.AdBrixEventUploadTimeInterval.MAX);


        // Turns off the Glink screenshot and video-record features for this activity.
        Glink.setUseScreenshot(activity, false);
        Glink.setUseVideoRecord(activity, false);


        //开机发送active


        sendActive();


    }

    /**
     * Work runs through runInSysThread. hadSendActive is only logged; the "active" event is sent
     * in either case, together with the device id from NPCSdkManager.
     */
    public void sendActive() {
        runInSysThread(new Runnable() {
            @Override
            public void run() {

                // Reads agent and channel from platform, replacing the values that getGlobalVarStr
                // stored.
                agent = Agent_impl.this.platform.agent;
                channel = Agent_impl.this.platform.channel;

                boolean hadSentActive = DataTracking.hadSendActive(activity, agent, channel);
                LogUtil.info("SdkInvoker", "hadSendActive:" + hadSentActive);


                // The same id is copied into DeviceInfo.gpid and DeviceState.gpid, so both
                // tracking layers report one id.
                String gpid = AgentUtil.getGPId(activity);
                DeviceInfo.gpid = gpid;
                DeviceState.gpid = gpid;

                Log.i("SdkInvoker", "gpid:" + gpid);

                String deviceid = NPCSdkManager.getInstance().getDeviceid(activity);
                DataTracking.data_common(activity, true, "active", agent, channel, deviceid, null);


            }
        });

    }


    /**
     * The purchase uniqueId is the extra string built by pay (cpOrder_channel_money_ext), and the
     * game order number is its first "_" segment. For example, "A100_gp_4.99_x" gives cp_order
     * "A100", and the full string is still sent as "extra". Any exception, such as a null
     * uniqueId, is printed, and then no verification request is sent.
     */
    public void validateBilling(LorreRelPurchaseInfo data) {


        try {
            String extra = data.getUniqueId();
            String billingorderid = data.getOrderId();
            String currency = data.getCurrency();


            String[] sp = extra.split("_");
            String cp_order = sp[0];

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cp_order", cp_order + "");
            jsonObject.put("orderId", billingorderid);
            jsonObject.put("currencyCode", currency);
            jsonObject.put("extra", extra);

            cmd_verify_third_order(cp_order, jsonObject.toString(), false);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Sends protocol 3002 with the parameters appid, release/test model, agent, channel, order
     * number, JSON payload and "korea". The purchase counts as verified only when resultcode is
     * 200 and data's string form is "0". For example, 200 with "0" reports 0; 200 with "1", or any
     * other code, reports 1. A code of -20 also restarts the socket after the failure is reported.
     */
    public void cmd_verify_third_order(String preOrder, String extraJsonStr, boolean restartSocket) {
        //支付校验
        Log.i("SdkInvoker", String.format("cmd_verify_third_order preOrder: %s extraJsonStr:%s ", preOrder, extraJsonStr));

        String release_or_test = MessageManager.getInstance().getModel("release");
        Object[] params = new Object[]{appid, release_or_test, agent, channel, preOrder, extraJsonStr, "korea"};

        MessageManager.getInstance().waitMessage(3002, params, new MessageCallback() {
            @Override
            public void operate(int protocol, int resultcode, Object data) {
                boolean verifyFail = true;
                // data must be non-null before its string form is compared, because "" + null
                // would give "null" and count as a failure anyway.
                if (resultcode == 200 && data != null) {
                    try {
                        if (resultcode == 200 && "0".equalsIgnoreCase("" + data)) {
                            verifyFail = false;
                            LogUtil.info("SdkInvoker", "订单校验成功");

                            if (payResultListener != null) {
                                payResultListener.onPayResult(0, null);
                                payResultListener = null;
                            }

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
                // Reached for every reply that did not set verifyFail to false, including
                // exceptions during the success branch.
                if (verifyFail) {
                    if (payResultListener != null) {
                        payResultListener.onPayResult(1, null);
                        payResultListener = null;
                    }
                }
                if (resultcode == -20) {
                    MessageManager.getInstance().restartSocket();
                }
                if (restartSocket) {


                }

            }
        });
    }


    /**
     * The message goes through runInThread. Because of "" + msg, a null message is shown as the
     * text "null".
     */
    public void toastInfo(final String msg) {

        runInThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public String[] getGlobalVarStr(PackInitializeConfig pkc, String agent, String channel) {
        this.agent = agent;
        this.channel = channel;
        //设置包名，子渠道等
        pkc.setAgent(agent);
        pkc.setChannel(channel);
        pkc.useOfficialSDK(true);//是否使用官方的SDK

        pkc.AppWillCheckExit(true);//产品有退出框


        pkc.AppNeedPayOrder(false);//false表示第三方自己管理自己的钱

        pkc.AppNeedVerify(false);//是否需要官方做订单验证，而后回告。

        return pkc.toArray();
    }


    @Override
    public void Initialize(boolean isLandscape, boolean isTest, NPCInitSDKListener initSDKListener) {
        sdkInitSDKListener = initSDKListener;
        sdkInitSDKListener.onInitFinish(0, null);
        if (!hadInitialized) {

        }
        hadInitialized = true;

    }


    /**
     * Shared by login, guestLogin, googleLogin and facebookLogin. The update and maintenance
     * popups act as in mAppStatusListener: closing them finishes the activity.
     */
    LorreRelAppStatusChannelListener loginCallback = new LorreRelAppStatusChannelListener<LorreRelUserInfo>() {
        @Override
        public void onNeedUpdate(LorreRelAppStatus data) {
            LorreRel.getInstance().showAppStatusPopup(activity, data, new LorreRelAppCloseListener() {
                @Override
                public void onNext(Object o) {
                }

                @Override
                public void onClose() {
                    activity.finish();
                }
            });
        }

        @Override
        public void onMainternance(LorreRelAppStatus data) {
            LorreRel.getInstance().showAppStatusPopup(activity, data, new LorreRelAppCloseListener() {
                @Override
                public void onNext(Object o) {
                }

                @Override
                public void onClose() {
                    activity.finish();
                }
            });
        }

        @Override
        public void onCancel() {
            LogUtil.info("SdkInvoker", "login cancel");
            userListener.onLoginFailed("", null);
        }

        @Override
        public void onSuccess(LorreRelUserInfo data) {
            // memberid is stored in the static curMemberid and passed to the game together with
            // the token as an NPCUser.
            String memberid = data.getMemberid();
            String token = data.getToken();
            curMemberid = memberid;

            // Push consent chosen in the agree dialog before login is kept in agreeState and
            // applied here, after login. It is then cleared so it is sent only once. The ad flag
            // is always sent as false.
            if (agreeState != null) {
                runInSysThread(new Runnable() {
                    @Override
                    public void run() {
                        setPushEnable(new String[]{agreeState[0] + "", agreeState[1] + "", agreeState[2] + ""}, false);
                        agreeState = null;
                    }
                });

            }

            LogUtil.info("SdkInvoker", String.format("login onSuccess memberid=%s", memberid));

            userListener.onLoginSuccess(new NPCUser(memberid, token), null);
            // The Naver Cafe user id and the AdBrix login take the member id from LorreRel itself,
            // not from the login callback data.
            LorreRelNaverCafe.getInstance().setUserId(activity, LorreRel.getInstance().getMemberId());
            AdBrixRm.login(LorreRel.getInstance().getMemberId());
        }

        @Override
        public void onFailure(LorreRelError data) {
            userListener.onLoginFailed("", null);
            LogUtil.info("SdkInvoker", data.getMessage() + "");
            LogUtil.info("SdkInvoker", String.format("login onFailure 自动登录失败:%s", data.getMessage()));

        }
    };

    @Override
    public void login() {
        LogUtil.info("SdkInvoker", "impl login  last type login");
        LorreRelChannelType lastLoginType = LorreRelChannel.getInstance().getLastLoginType();

        if (lastLoginType != LorreRelChannelType.NONE) {
            LogUtil.info("SdkInvoker", "lastLoginType != LorreRelChannelType.NONE");
            LorreRelChannel.getInstance().login(activity, lastLoginType, loginCallback);

        } else {

            userListener.onLoginFailed("", null);
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("SdkInvoker", "requestCode:" + requestCode + " resultCode:" + resultCode);

        // Activity results go to both LorreRel and the channel manager, so the results of sign-in
        // and linking reach their callbacks.
        LorreRel.getInstance().onActivityResult(requestCode, resultCode, data);
        LorreRelChannel.getInstance().onActivityResult(activity, requestCode, resultCode, data);


    }

    @Override
    public void exit(NPCExitListener exitListener) {

    }


    /**
     * Reports free external storage in whole megabytes under the key "value". blockSize times
     * availableBlocks is divided twice by 1024 with integer division. For example, 4096-byte
     * blocks times 262144 free blocks gives 1073741824 bytes, which is 1024. When the storage is
     * not mounted, the value is "-1". The args are not read.
     */
    private void getSDCardAvailableSize(Object[] args) {
        String state = Environment.getExternalStorageState();
        File path = Environment.getExternalStorageDirectory();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long blockavailableTotal = blockSize * availableBlocks / 1024 / 1024;
            Log.i("SdkInvoker", "blockavailableTotal:" + blockavailableTotal);
            platform.sdkHelpCallback(2, new Object[]{"value", blockavailableTotal + ""});


        } else {

            Log.i("SdkInvoker", "blockavailableTotal: not MEDIA_MOUNTED ");
            platform.sdkHelpCallback(2, new Object[]{"value", "-1"});  //sd卡不可用。


        }

    }


    @Override
    public void pay(NPCPayInfo payInfo, NPCPayResultListener resultListener) {
        payResultListener = resultListener;

        LorreRel.getInstance().getPurchaseDetailList();
        Object[] curArgs = platform.curArgs;
        LogUtil.info("SdkInvoker", Arrays.toString(curArgs));


        String cpOrderNum = curArgs[15] + "";
        String money = curArgs[2] + "";
        String ext = curArgs[16] + "";

        String productid = curArgs[19] + "";
        // Builds the extra string that validateBilling splits later. For example, order "A100",
        // channel "gp", money "4.99" and ext "x" give "A100_gp_4.99_x".
        String extra = String.format("%s_%s_%s_%s", cpOrderNum, channel, money, ext);


        Log.i("SdkInvoker", "pawy extra data:" + extra);

        LorreRel.getInstance().purchase(productid, extra);


    }


    /**
     * args[0] must be a String, or the cast throws. The dimensions are set from the whole args
     * array before the dialog is built. Building and showing the dialog are posted to the main
     * looper, because views must be created on the main thread.
     */
    private void ShowUrlView(String action, Object[] args) {
        final String url = (String) args[0];

        WebDialog.setDimensions(args);

        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Log.i("SdkInvoker", url);
                WebDialog webDialog = new WebDialog(activity, url);
                webDialog.show();
            }
        });


    }


    /**
     * These action names are matched in doAction_cover. Apart from NPCLOGIN, the matching ignores
     * case.
     */
    public static final String NPCLOGIN = "NPCLogin";
    public static final String SetPayType = "SetPayType";
    public static final String ShowUrlView = "ShowUrlView";
    public static final String checkRealName = "checkRealName";

    public static final String CreateRole = "CreateRole";
    public static final String PaySuccess = "PaySuccess";
    public static final String doPlatformAction = "doPlatformAction";
    /**
     * Keeps the arguments of the latest CreateRole call.
     */
    public Object[] createRoleArgs = null;

    /**
     * args needs at least four elements, or the reads throw. Only the AdBrix character-created
     * event is sent; the role fields read here are not passed to it.
     */
    public void CreateRole(String actionName, Object[] args) {
        createRoleArgs = args;
        String mRoleId = args[0] + "";
        String mRoleName = args[1] + "";
        String mLevel = args[2] + "";
        String mPartyName = args[3] + "";

        characterCreatedEvent();

    }


    /**
     * args[0] is the call name, args[1] holds the joined parameters and args[2] is the separator.
     * String.split treats the separator as a regular expression and drops trailing empty strings.
     * For example, "true,false,true" with "," gives three params, while "a,," gives only ["a"].
     * Fewer than three args are logged and ignored, and unknown call names get no reply.
     */
    public void doPlatformAction(String actionName, Object[] args) {
        if (args.length < 3) {
            LogUtil.info("SdkInvoker", "doPlatformAction:params size error，" + Arrays.toString(args));
            return;
        }
        String callName = args[0] + "";
        String splitStr = args[2] + "";
        String[] params = (args[1] + "").split(splitStr);

        switch (callName) {
            case "facebookLogin":
                facebookLogin(params);
                break;
            case "googleLogin":
                googleLogin(params);
                break;
            case "bindGoogle":
                bindGoogle(params);
                break;
            case "unBindGoogle":
                unBindGoogle(params);
                break;
            case "bindFacebook":
                bindFacebook(params);
                break;
            case "unBindFacebook":
                unBindFacebook(params);
                break;
            case "startNaverForum":
                startNaverForum(params);
                break;
            case "showCSWebView":
                showCSWebView(params);
                break;
            case "accountBindInfo":
                accountBindInfo(params);
                break;
            case "shareFacebookPng":
                shareFacebookPng(params);
                break;
            case "shareFacebookLink":
                shareFacebookLink(params);
                break;
            case "customEvent":
                customEvent(params);
                break;
            case "deleteMember":
                deleteMember(params);
                break;
            case "discountCoupon":
                discountCoupon(params);
                break;

            case "setPushEnable":
                setPushEnable(params, false);
                break;
            case "localPushNotification":
                localPushNotification(params);
                break;
            case "cancelLocalPush":
                cancelLocalPush(params);
                break;
            // The game must send this exact spelling, "getPerchaseItems", to reach
            // getPurchaseItems.
            case "getPerchaseItems":
                getPurchaseItems(params);
                break;
            case "getPushStatus":
                getPushStatus(params);
                break;
            case "showAgreeDialog":
                showAgreeDialog(params);
                break;
            case "showNoticeWebView":
                showNoticeWebView(params);
                break;
            case "guestLogin":
                guestLogin(params);
                break;
            case "getSDCardAvailableSize":
                getSDCardAvailableSize(params);
                break;
            // The name "shareCount" routes to getFBShareCount.
            case "shareCount":
                getFBShareCount(params);
                break;
            case "showTerms":
                showTerms(params);
                break;
            case "showPrivacy":
                showPrivacy(params);
                break;
            case "AdBrixEvent":
                AdBrixEvent(params);
                break;
        }

    }

    /**
     * args[0] is the event name. The four known names map to the typed AdBrix game events, and any
     * other name is sent as a custom AdBrixRm.event under that name. For example,
     * ["gameLevelAchieved", "12"] sends a level event with 12. A missing or non-numeric level is
     * caught and printed, and then no event is sent.
     */
    private void AdBrixEvent(String[] args) {
       String funcName= args[0];
        LogUtil.info("SdkInvoker","AdBrixEvent:"+funcName);

        int eventType = 0;


        switch (funcName) {   //信息采集事件统一一个入口
            case "gameCharacterCreated":
                eventType = 0;
                break;
            case "gameLevelAchieved":
                eventType = 1;
                break;
            case "tutorialComplete":
                eventType = 2;
                break;
            case "stageCleared":
                eventType = 3;
                break;
            default:
                eventType = -1;
                break;

        }

        switch (eventType) {

            case 0:
                characterCreatedEvent();
                break;
            case 1:
                try {
                    int level = Integer.parseInt(args[1]);
                    levelAchievedEvent(level);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
            case 2:
                tutorialCompleteEvent();
                break;
            case 3:
                stageClearedEvent();
                break;

            case -1:
                AdBrixRm.event(funcName);
                break;

        }
    }

    /**
     * Always reports the tutorial as skipped, whatever the game did.
     */
    void tutorialCompleteEvent() {

        AdBrixRm.GameProperties.TutorialComplete props = new AdBrixRm.GameProperties.TutorialComplete();
        props.setIsSkip(true);
        AbxGame.tutorialComplete(props);
    }

    /**
     * Sends the event with no properties set.
     */
    void characterCreatedEvent() {
        LogUtil.info("SdkInvoker", "characterCreatedEvent");
        AdBrixRm.GameProperties.CharacterCreated props = new AdBrixRm.GameProperties.CharacterCreated();
        AbxGame.characterCreated(props);
    }

    /**
     * Always reports the stage name "1-1".
     */
    void stageClearedEvent() {
        AdBrixRm.GameProperties.StageCleared props = new AdBrixRm.GameProperties.StageCleared();
        props.setStageName("1-1");//the game stage which user clears
        AbxGame.stageCleared(props);
    }

    /**
     * Shared by AdBrixEvent and onLevelUP.
     */
    void levelAchievedEvent(int level) {
        AdBrixRm.GameProperties.LevelAchieved props = new AdBrixRm.GameProperties.LevelAchieved();
        props.setLevel(level);
        AbxGame.levelAchieved(props);
        Log.i("SdkInvoker", "levelAchievedEvent :" + (level + ""));
    }

    /**
     * Sends a single-item AdBrix purchase: quantity 1, no discount, currency fixed to KRW whatever
     * the store currency was, and a category equal to the product name. orderId serves as the
     * transaction id, and the two 0.0 arguments are passed as fixed amounts. A price that does not
     * parse as a double, including null, is caught, and then nothing is sent.
     */
    void purchaseEvent(String orderId, String price, String productid, String productName) {

        try {
            AdBrixRm.CommerceProductModel commerceProduct = new AdBrixRm.CommerceProductModel()
                    .setProductID(productid)
                    .setProductName(productName)
                    .setPrice(Double.parseDouble(price))
                    .setQuantity(1)
                    .setDiscount(0.0)
                    .setCurrency(AdBrixRm.Currency.KR_KRW)
                    .setCategory(new AdBrixRm.CommerceCategoriesModel()  //設定各個商品所屬分類
                            .setCategory(productName));

            ArrayList<AdBrixRm.CommerceProductModel> arrayList = new ArrayList<>();
            arrayList.add(commerceProduct);

            //purchase event
            AbxCommon.purchase(
                    orderId,  //唯一购买事件ID，很重要（transactionId）
                    arrayList,
                    0.0,
                    0.0,
                    AdBrixRm.CommercePaymentMethod.MobilePayment  //結算方式MobilePayment
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opened through runInThread, like showTerms.
     */
    private void showPrivacy(String[] args) {
        runInThread(new Runnable() {
            @Override
            public void run() {
                LorreRel.getInstance().showPrivacy(activity);
            }
        });
    }

    private void showTerms(String[] args) {

        runInThread(new Runnable() {
            @Override
            public void run() {
                LorreRel.getInstance().showTerms(activity);
            }
        });
    }

    /**
     * Reads the stored share count from the "fbshare" preferences. A null or blank value is
     * reported as "0", so this always answers with code 2.
     */
    private void getFBShareCount(String[] params) {
        String shareCount = SharedPreferencesUtil.find(activity, "fbshare", "shareCount");   //本地去取

        if (shareCount == null || "".equalsIgnoreCase(shareCount.trim())) {
            shareCount = "0";
        }

        platform.sdkHelpCallback(2, new Object[]{"value", shareCount});
    }

    /**
     * Uses the same loginCallback as auto-login, so a guest login reaches the game through the
     * same success and failure path.
     */
    private void guestLogin(String[] params) {
        LorreRelChannel.getInstance().login(activity, LorreRelChannelType.GUEST, loginCallback);
    }


    /**
     * Only asks LorreRel for the purchase detail list. No reply is sent to the game from here.
     */
    private void getPurchaseItems(String[] params) {
        LorreRel.getInstance().getPurchaseDetailList();
    }


    /**
     * params[0] must be the integer id returned by localPushNotification. A non-numeric value
     * throws NumberFormatException, which is not caught in this method.
     */
    private void cancelLocalPush(String[] params) {
        int pushid = Integer.parseInt(params[0]);
        LorreRel.getInstance().cancelLocalPush(activity, pushid);
    }

    /**
     * params are the date string, title and message, in that order. The id returned by
     * sendLocalPush goes back to the game as an int under "pushid"; cancelLocalPush expects this
     * id later.
     */
    private void localPushNotification(String[] params) {
        String date = params[0];
        String title = params[1];
        String message = params[2];
        LorreRelLocalPushBuilder builder = new LorreRelLocalPushBuilder(activity).setTitle(title).setMessage(message).setDateString(date).build();
        int pushid = LorreRel.getInstance().sendLocalPush(builder);
        platform.sdkHelpCallback(2, new Object[]{"pushid", pushid});
    }


    private void showCSWebView(String[] params) {

        LorreRel.getInstance().showCSWebView(activity);
    }


    private void showNoticeWebView(String[] params) {

        LorreRel.getInstance().showNoticeWebView(activity);//显示公告
    }


    /**
     * Replies with the enable, night and ad values. If any of these keys is missing, get throws
     * JSONException, and the game gets code 3 with no data.
     */
    private void getPushStatus(String[] params) {


        JSONObject pushStatus = LorreRel.getInstance().getPushStatus();
        try {
            Log.i("SdkInvoker", "getPushStatus :" + pushStatus.toString());
            platform.sdkHelpCallback(2, new Object[]{"enable", pushStatus.get("enable"), "night", pushStatus.get("night"), "ad", pushStatus.get("ad")});
        } catch (JSONException e) {
            e.printStackTrace();
            platform.sdkHelpCallback(3, null);
        }
    }


    /**
     * Only "true", in any case, parses to true; any other text, including "1" or "yes", becomes
     * false. The reply (code 2 on both success and failure) is sent only when hadResult is true,
     * and both callers here pass false.
     */
    private void setPushEnable(String[] params, final boolean hadResult) {

        boolean pushEnable = Boolean.parseBoolean(params[0]);
        boolean nightPushEnable = Boolean.parseBoolean(params[1]);
        boolean adPushEnable = Boolean.parseBoolean(params[2]);
        Log.i("SdkInvoker", "setPushEnable  pushEnable  nightPushEnable  adPushEnable:" + pushEnable + " " + nightPushEnable + " " + adPushEnable);
        LorreRel.getInstance().setPushEnable(pushEnable, nightPushEnable, adPushEnable, new LorreRelCommonListener() {
            @Override
            public void onSuccess() {
                Log.i("SdkInvoker", " pushEnable set success");
                if (hadResult) {
                    platform.sdkHelpCallback(2, null);
                }
            }

            @Override
            public void onFailure(LorreRelError data) {
                Log.i("SdkInvoker", "setPushEnable error:" + data.toJSONString());
                if (hadResult) {
                    platform.sdkHelpCallback(2, null);
                }
            }
        });
    }


    /**
     * params[0] is the coupon code. Success replies 2 with the returned message; failure replies 3
     * with the error code and message.
     */
    private void discountCoupon(String[] params) {

        String couponCode = params[0];
        LorreRel.getInstance().coupon(couponCode, new LorreRelListener<String>() {
            @Override
            public void onSuccess(String data) {
                platform.sdkHelpCallback(2, new Object[]{"msg", data});
            }

            @Override
            public void onFailure(LorreRelError data) {
                platform.sdkHelpCallback(3, new Object[]{"code", data.getCode(), "msg", data.getMessage()});
            }
        });
    }

    /**
     * Opens the Naver Cafe home for the activity. params are not read.
     */
    private void startNaverForum(String[] params) {
        LorreRelNaverCafe.getInstance().startHome(activity);
    }


    /**
     * Success replies 2 with no data. Failure shows the error message and replies 3.
     */
    private void deleteMember(String[] params) {

        LorreRelChannel.getInstance().deleteMember(activity, new LorreRelCommonListener() {
            @Override
            public void onSuccess() {
                platform.sdkHelpCallback(2, null);
            }

            @Override
            public void onFailure(LorreRelError data) {
                Log.i("SdkInvoker", "deletember error:" + data.getMessage() + data.toJSONString());
                toastInfo(data.getMessage() + "");
                platform.sdkHelpCallback(3, null);
            }
        });
    }


    @TargetApi(9)
    private void customEvent(String[] params) {
        String eventName = "" + params[0];
        String[] copyOfRange = Arrays.copyOfRange(params, 1, params.length);
    }


    private void shareFacebookPng(Object[] args) {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < args.length; i++) {
            list.add(args[i] + "");
        }


    }


    private void shareFacebookLink(Object[] args) {
        String url = "" + args[0];


    }


    private void setGoogleUserProperties(Object[] args) {

        Map<String, Object> userProperties = new HashMap<String, Object>();
        userProperties.put("testParam1", "value1");
        userProperties.put("testParam2", "value2");

    }


    /**
     * Only "facebook" or "google", ignoring case, are accepted; any other name replies 3 at once.
     * The reply is 2 when that channel is linked and 3 otherwise. The local channel hides the
     * channel field.
     */
    private void accountBindInfo(Object[] args) {
        //查询指定的channel是否已关联
        String channel = args[0] + "";
        LorreRelChannelType channelType = LorreRelChannelType.GOOGLE;
        if ("facebook".equalsIgnoreCase(channel)) {
            channelType = LorreRelChannelType.FACEBOOK;
        } else if ("google".equalsIgnoreCase(channel)) {
            channelType = LorreRelChannelType.GOOGLE;
        } else {
            platform.sdkHelpCallback(3, null);
            return;
        }
        boolean isLinked = LorreRelChannel.getInstance().isLinked(channelType);
        if (isLinked) {
            platform.sdkHelpCallback(2, null);
        } else {
            platform.sdkHelpCallback(3, null);
        }
    }


    public void bindGoogle(Object[] args) {
        LorreRelChannelType channel = LorreRelChannelType.GOOGLE;
        bindAccount(channel);

    }

    /**
     * Links the given channel to the current member. On success the game gets the nickname and
     * member id, and the nickname is saved in the "bindMap" preferences under the member id joined
     * with the channel's string form. Failure replies 3 with "action" "error", the code and the
     * message, then shows a toast; cancel replies 3 with "action" "cancel".
     */
    public void bindAccount(LorreRelChannelType channel) {
        LorreRelChannel.getInstance().createLinking(activity, channel, new LorreRelChannelListener<LorreRelUserInfo>() {
            @Override
            public void onSuccess(LorreRelUserInfo data) {

                platform.sdkHelpCallback(2, new Object[]{"nickname", data.getName(), "memberid", data.getMemberid() + ""});
                SharedPreferencesUtil.save(activity, "bindMap", data.getMemberid() + "" + channel.toString(), "" + data.getName());
            }

            @Override
            public void onFailure(LorreRelError data) {

                platform.sdkHelpCallback(3, new Object[]{"action", "error", "code", data.getCode(), "msg", data.getMessage()});

                if (data != null) {
                    toastInfo(data.getMessage());
                }
            }

            @Override
            public void onCancel() {
                platform.sdkHelpCallback(3, new Object[]{"action", "cancel"});

            }
        });
    }


    public void googleLogin(Object[] args) {
        LorreRelChannel.getInstance().login(activity, LorreRelChannelType.GOOGLE, loginCallback);
    }


    public void unBindGoogle(Object[] args) {
        unBindAccount(LorreRelChannelType.GOOGLE);
    }

    /**
     * Removes the link for the given channel. Success replies 2; failure replies 3 and shows the
     * error message.
     */
    public void unBindAccount(LorreRelChannelType channel) {
        LorreRelChannel.getInstance().deleteLinking(activity, channel, new LorreRelCommonListener() {

            @Override
            public void onSuccess() {
                platform.sdkHelpCallback(2, null);
            }

            @Override
            public void onFailure(LorreRelError data) {
                Log.i("SdkInvoker", "unbind onFailure:" + data.toJSONString());
                platform.sdkHelpCallback(3, null);

                if (data != null) {
                    toastInfo(data.getMessage());
                }
            }
        });
    }


    public void bindFacebook(Object[] args) {

        LorreRelChannelType channel = LorreRelChannelType.FACEBOOK;
        bindAccount(channel);
    }

    public void facebookLogin(Object[] args) {
        LorreRelChannel.getInstance().login(activity, LorreRelChannelType.FACEBOOK, loginCallback);
    }


    public void unBindFacebook(Object[] args) {
        unBindAccount(LorreRelChannelType.FACEBOOK);

    }


    /**
     * Once the "ShowedAgree" preference is "true", the stored choices are reported instead of
     * showing the dialog.
     */
    public void showAgreeDialog(Object[] args) {

        //本地如果记录了是否弹出过,就不再弹出了
        String showedAgree = SharedPreferencesUtil.find(activity, "sdkconfig", "ShowedAgree");

        // A dialog shown before is not shown again. The game then gets the user's earlier
        // choices: those still waiting for login in agreeState, else the stored push flags.
        if ("true".equals(showedAgree)) {

            JSONObject pushStatus = LorreRel.getInstance().getPushStatus();
            // For example, agreeState {true, false, false} reports "true", "false" and "false",
            // and the stored push status is ignored.
            String enable = agreeState != null ? agreeState[0] + "" : pushStatus.optString("enable");
            String night = agreeState != null ? agreeState[1] + "" : pushStatus.optString("night");
            String ad = agreeState != null ? agreeState[2] + "" : pushStatus.optString("ad");
            Log.i("SdkInvoker", "showAgreeDialog 2;enable" + enable + "night" + night + "ad" + ad);
            platform.sdkHelpCallback(2, new Object[]{"enable", enable, "night", night, "ad", ad});
        } else {
            Log.i("SdkInvoker", "invoke AgreeDialog");

            LorreRelAgreeBuilder agreeBuilder = new LorreRelAgreeBuilder();
            agreeBuilder.setShowNightPush(true);                                                                        // 是否显示夜间推送同意成分
            agreeBuilder.setTermMessage("필수) 이용약관(광고성 푸시 수신 동의 포함)");                    // 服务条款message
            agreeBuilder.setPrivacyMessage("필수)개인정보 수집 및 이용안내");           // 个人信息收集message
            agreeBuilder.setNightPushMessage("선택) 야간 광고성 푸시 수신 동의");       // 夜间推送同意成分message
            // The dialog is configured to include the night-push consent, together with its term,
            // privacy and night-push messages.
            LorreRel.getInstance().showAgreeDialog(activity, agreeBuilder, new LorreRelListener<LorreRelAgreeInfo>() {
                @Override
                public void onSuccess(final LorreRelAgreeInfo data) {
                    Log.i("SdkInvoker", String.format("showAgreeDialog :" + data.toJSONString()));
                    if (data != null) {


                        // The game receives the consent at once, with "ad" fixed to "true". This
                        // is separate from the false ad flag later stored in agreeState.
                        platform.sdkHelpCallback(2, new Object[]{"enable", data.isAgree(), "night", data.isAgreeNight(), "ad", "true"});
                    }
                    // The choices and the ShowedAgree flag are saved in a runnable after the game
                    // has already been answered, so a showAgreeDialog call in between would still
                    // show the dialog. A null result skips the first reply and gets a code 3 reply
                    // here.
                    runInThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data == null) {

                                platform.sdkHelpCallback(3, new Object[]{"code", "", "msg", "data == null"});
                                return;
                            }
                            isAgree = data.isAgree();
                            isAgreeNight = data.isAgreeNight();
                            Log.i("SdkInvoker", "showAgreeDialog success:" + data.isAgree() + " " + data.isAgreeNight() + " " + "true");
                            agreeState = new boolean[]{data.isAgree(), data.isAgreeNight(), false};
                            // This flag stops the dialog from showing again. Later calls skip
                            // straight to reporting these choices.
                            SharedPreferencesUtil.save(activity, "sdkconfig", "ShowedAgree", "true");
                        }
                    });


                }

                @Override
                public void onFailure(LorreRelError data) {

                    // ShowedAgree stays unset on failure, so the next call shows the dialog again.
                    platform.sdkHelpCallback(3, new Object[]{"code", data.getCode(), "msg", data.getMessage()});


                }
            });
        }

    }

    /**
     * Copies of the last dialog choices, written together with agreeState.
     */
    boolean isAgree = false;
    boolean isAgreeNight = false;
    /**
     * Layout is {enable, night, ad}. It is set by the agree dialog and set back to null once
     * loginCallback has applied it through setPushEnable.
     */
    public boolean[] agreeState = null;


    public void newAccount(Object[] args) {


    }


    @Override
    public void onResume() {
        // super runs first, then RESUME is tracked. onPause tracks PAUSE in the same way.
        super.onResume();
        //当前状态为前台
        Log.i("SdkInvoker", "onResume game");
        LorreRelAd.getInstance().tracking(LorreRelAdActions.RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();

        //当前状态为后台
        Log.i("SdkInvoker", "onPause game");
        LorreRelAd.getInstance().tracking(LorreRelAdActions.PAUSE);
    }

    @Override
    public void submitGameInfo(int type, NPCRoleInfo roleInfo) {

        Object[] curArgs = platform.curArgs;

        String level = curArgs[0] + "";
        String roleId = curArgs[3] + "";
        String roleName = curArgs[2] + "";
        String areaId = curArgs[9] + "";


        LorreRelAd.getInstance().tracking(LorreRelAdActions.EVENT,
                new LorreRelAdEventBuilder()
                        .setEvent("entergame") // 이벤트를 정의하여 명시해 주어야 한다.
                        .build());


    }

    @Override
    public void onLevelUP(NPCRoleInfo roleInfo) {

        Object[] curArgs = platform.curArgs;
        String mAreaId = curArgs[3] + "";
        String roleid = curArgs[1] + "";
        // curArgs[0] must be numeric. Otherwise the parse throws, and both the LorreRel and AdBrix
        // level events are skipped.
        String level = curArgs[0] + "";
        String mPartyName = curArgs[5] + "";
        try {
            LogUtil.info("SdkInvoker", "onLevelUP:" + level);
            LorreRelAd.getInstance().tracking(LorreRelAdActions.LEVEL,
                    new LorreRelAdLevelBuilder()
                            .setLevel(Integer.parseInt(level))
                            .build());
            levelAchievedEvent(Integer.parseInt(level));
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    @Override
    public void logout() {
        LorreRelChannel.getInstance().logout(activity, new LorreRelCommonListener() {
            @Override
            public void onSuccess() {
                userListener.onLogout(null);
                AdBrixRm.login("");
            }

            @Override
            public void onFailure(LorreRelError data) {
                userListener.onLogout(null);
                LogUtil.info("SdkInvoker", data.getMessage() + "");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        LorreRelChat.getInstance().start();
    }


    @Override
    public void onStop() {
        super.onStop();
        LorreRelChat.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three LorreRel singletons are released together when the activity is destroyed.
        LorreRel.getInstance().onDestroy();
        LorreRelChannel.getInstance().onDestroy();
        LorreRelAd.getInstance().onDestroy();
    }
}
