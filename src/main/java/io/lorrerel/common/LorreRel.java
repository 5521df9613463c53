/*
 * Holds the SDK's process-wide state in one singleton: the context and settings read in setup, the
 * logged-in member id and token, the billing module and the purchase listener. Every server call
 * goes through request, which runs POSTs one at a time on a single background thread and hands
 * each result to its listener on the main thread. setup must come first: it sets the context and
 * server URL and fetches the initialize data, which later supplies the store public key at login
 * and the web page URLs. A login creates the billing module, and a logout or onDestroy releases
 * it; purchase, getPurchaseDetailList and onActivityResult reach billing only while it exists.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the LorreRel SDK: server requests, app status, login state, billing, push
 * settings, coupons, web pages, agree dialog and local pushes.
 */
public class LorreRel {
    /**
     * Created when the class loads; every caller shares this instance and its fields.
     */
    private static final LorreRel ourInstance = new LorreRel();
    /**
     * Shared preferences file holding the push flags and the local push id counter.
     */
    private static final String PREF_NAME = "name_gamepotcommon";

    public static LorreRel getInstance() {
        return ourInstance;
    }

    /**
     * Filled when the server answers /initialize in setup; null until then.
     */
    public InitializeQuery.Data initializeData;

    /**
     * Set by setup and used for the toasts and the push flags; null before setup.
     */
    private Context context;
    /**
     * Base URL that request puts in front of each path; empty until setup reads it.
     */
    private String serverUrl = "";
    /**
     * Read from resources in setup; the value one picks LorreRelBillingOnestore at login, and any
     * other value picks LorreRelBillingGoogle.
     */
    private String store = "";
    private String memberId;
    /**
     * Token of the server login, sent with purchases, push settings and coupons; setPushEnable
     * treats null as not signed in.
     */
    private String token;
    /**
     * Present only between a login and a logout or onDestroy; purchase reports CODE_NOT_SIGNIN
     * while it is null.
     */
    private LorreRelBillingInterface billing;
    private LorreRelPurchaseListener purchaseListener;
    /**
     * Bound to the main looper, so request results and toasts run on the UI thread whatever thread
     * starts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // One request at a time, in the order asked, so /initialize is answered before a login.
    private final Executor requests = Executors.newSingleThreadExecutor();

    private LorreRel() {
    }

    /**
     * Reads the settings and asks the server for the initialize data and the app status. An update
     * or maintenance status goes to the listener.
     */
    public void setup(Context context, final LorreRelAppStatusListener listener) {
        this.context = context;
        // Both settings are read before the first request is queued, because the request thread
        // builds its URL from serverUrl.
        serverUrl = context.getString(R.string.lorrerel_server_url);
        store = context.getString(R.string.lorrerel_store);
        LorreRelLog.d("setup - " + serverUrl + ", " + store);

        request("/initialize", new JSONObject(), new LorreRelListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Parses the reply's data object into the Gson classes; the status object beside
                // it is read separately below.
                initializeData = new Gson().fromJson(data.optJSONObject("data").toString(), InitializeQuery.Data.class);

                JSONObject status = data.optJSONObject("status");
                String type = status.optString("type");
                LorreRelAppStatus appStatus = new LorreRelAppStatus(status.optString("message"));
                // Any other status type calls neither listener method.
                if ("update".equals(type)) {
                    listener.onNeedUpdate(appStatus);
                } else if ("maintenance".equals(type)) {
                    listener.onMainternance(appStatus);
                }
            }

            @Override
            public void onFailure(LorreRelError error) {
                // A failure is only logged: initializeData stays null, and the app status listener
                // hears nothing.
                LorreRelLog.e("initialize fail - " + error.toJSONString());
            }
        });
    }

    /**
     * POSTs body to the server on the request thread. HTTP 200 gives the reply's JSON object;
     * another status gives its {"code", "message"}; no connection gives CODE_SERVER_NETWORK_ERROR.
     * The listener is called on the main thread.
     */
    public void request(final String path, final JSONObject body, final LorreRelListener<JSONObject> listener) {
        LorreRelLog.d("request - " + path + " " + body);
        requests.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null on failure; when the result is posted, exactly one of reply and error
                // is non-null.
                JSONObject reply = null;
                LorreRelError error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                    conn.setRequestMethod("POST");
                    // setDoOutput must come before getOutputStream, which then writes the JSON
                    // body as UTF-8 bytes.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();

                    int code = conn.getResponseCode();
                    // Non-200 statuses carry their body on the error stream, so the server's JSON
                    // error object is still read.
                    InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop; with a non-empty
                    // buffer it never returns 0.
                    for (int n; (n = in.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                    in.close();
                    // A body that is not a JSON object throws JSONException, and the catch turns
                    // it into a network error, just like a failed connection.
                    JSONObject json = new JSONObject(buf.toString("UTF-8"));
                    LorreRelLog.d("reply - " + path + " " + code + " " + json);

                    if (code == 200) {
                        reply = json;
                        error = null;
                    } else {
                        // The body's code wins over the HTTP status, which is used only when the
                        // body has none; for example a 405 reply with only a message gives code
                        // 405 and that message.
                        error = new LorreRelError(json.optInt("code", code), json.optString("message"));
                    }
                } catch (Exception e) {
                    LorreRelLog.e("request fail - " + path, e);
                    // The concatenation turns a null exception message into the text null instead
                    // of passing null on.
                    error = new LorreRelError(LorreRelError.CODE_SERVER_NETWORK_ERROR, "" + e.getMessage());
                }

                // Copied into finals because the posted Runnable can capture only effectively
                // final locals, and reply is assigned twice.
                final JSONObject result = reply;
                final LorreRelError failure = error;
                // Posting to the main looper lets listeners touch views; results arrive in the
                // same order as their requests.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called by the channels when the server login succeeds: keeps the member, creates the billing
     * module of the store setting when there is none (so one restore runs) and starts the chat.
     */
    public void onLoginSuccess(Activity activity, String memberId, String token) {
        LorreRelLog.d("onLoginSuccess - " + memberId);
        // Overwritten on each login; later purchase, push and coupon requests send this token.
        this.memberId = memberId;
        this.token = token;

        // Empty when setup's initialize request has not succeeded, and billing then gets an empty
        // key.
        String publicKey = initializeData != null ? initializeData.initialize().public_key() : "";
        // A module that already exists is kept, so a second login without a logout neither
        // recreates it nor repeats its start-up work.
        if (billing == null && "one".equals(store)) {
            // Passes the purchase listener that is set at this moment, so setPurchaseListener
            // belongs before the login.
            billing = new LorreRelBillingOnestore(activity, publicKey, purchaseListener);
        } else if (billing == null) {
            billing = new LorreRelBillingGoogle(activity, publicKey, purchaseListener);
        }

        LorreRelChat.getInstance().setup(serverUrl);
    }

    /** Ends the login: releases the billing module and closes the chat. */
    public void onLogout() {
        memberId = null;
        token = null;
        // onDestroy releases and nulls billing, so the next login creates a fresh module.
        onDestroy();
        LorreRelChat.getInstance().close();
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getToken() {
        return token;
    }

    public String getMemberId() {
        return memberId;
    }

    public void safetyToast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the context saved by setup.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setPurchaseListener(LorreRelPurchaseListener listener) {
        purchaseListener = listener;
    }

    public void purchase(String productId, String uniqueId) {
        if (billing == null) {
            // With no billing module the failure goes straight to the purchase listener, so
            // setPurchaseListener must have been called first.
            purchaseListener.onFailure(new LorreRelError(LorreRelError.CODE_NOT_SIGNIN, "not signed in"));
            return;
        }
        billing.purchase(productId, uniqueId);
    }

    public LorreRelPurchaseDetailList getPurchaseDetailList() {
        // Null while nobody is logged in.
        return billing == null ? null : billing.getDetails();
    }

    /**
     * Asks the server to verify a store purchase and provide its item. 405 means the server had
     * already provided it.
     */
    public void doPurchase(LorreRelPaymentType type, String uniqueId, String signature, String productId, String receipt,
                           String productName, String currency, double price, String payload, final LorreRelListener<String> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("type", type.name());
            body.put("uniqueId", uniqueId);
            body.put("signature", signature);
            body.put("productId", productId);
            body.put("receipt", receipt);
            body.put("productName", productName);
            body.put("currency", currency);
            // Only this put can throw, when price is NaN or infinite; the catch then logs it, and
            // the request still goes out with the fields put so far.
            body.put("price", price);
            body.put("payload", payload);
        } catch (JSONException e) {
            LorreRelLog.e("doPurchase", e);
        }
        request("/purchase", body, new LorreRelListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply body is not read; success only means the server returned 200.
                listener.onSuccess("");
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while there is no billing module are dropped here.
        if (billing != null) {
            billing.onActivityResult(requestCode, resultCode, data);
        }
    }

    public JSONObject getPushStatus() {
        JSONObject status = new JSONObject();
        try {
            // Each flag is stored as the text true or false and parsed back; a flag that was never
            // set reads as true.
            status.put("enable", Boolean.parseBoolean(LorreRelSharedPref.get(context, PREF_NAME, "push_enable", "true")));
            status.put("night", Boolean.parseBoolean(LorreRelSharedPref.get(context, PREF_NAME, "push_night", "true")));
            status.put("ad", Boolean.parseBoolean(LorreRelSharedPref.get(context, PREF_NAME, "push_ad", "true")));
        } catch (JSONException e) {
            LorreRelLog.e("getPushStatus", e);
        }
        return status;
    }

    /**
     * Keeps the push flags locally and sends them to the server; without a login only the local
     * flags change and the listener gets CODE_NOT_SIGNIN.
     */
    public void setPushEnable(boolean enable, boolean night, boolean ad, final LorreRelCommonListener listener) {
        // Saved before the login check, so the local flags change even when the server call is
        // refused or fails.
        LorreRelSharedPref.set(context, PREF_NAME, "push_enable", "" + enable);
        LorreRelSharedPref.set(context, PREF_NAME, "push_night", "" + night);
        LorreRelSharedPref.set(context, PREF_NAME, "push_ad", "" + ad);
        // Only the token is checked, so after a logout the call also stops here.
        if (token == null) {
            listener.onFailure(new LorreRelError(LorreRelError.CODE_NOT_SIGNIN, "not signed in"));
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("enable", enable);
            body.put("night", night);
            body.put("ad", ad);
        } catch (JSONException e) {
            LorreRelLog.e("setPushEnable", e);
        }
        request("/push", body, new LorreRelListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * No login check: the request is sent with whatever token is current, even when nobody is
     * signed in.
     */
    public void coupon(String code, final LorreRelListener<String> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("code", code);
        } catch (JSONException e) {
            LorreRelLog.e("coupon", e);
        }
        request("/coupon", body, new LorreRelListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The caller gets the server's message text, or an empty string when the reply has
                // none.
                listener.onSuccess(data.optString("message"));
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Shows the builder's texts with a check box each; OK reports agree (terms and privacy both
     * checked) and agreeNight.
     */
    public void showAgreeDialog(Activity activity, LorreRelAgreeBuilder builder, final LorreRelListener<LorreRelAgreeInfo> listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final CheckBox term = new CheckBox(activity);
        term.setText(builder.termMessage);
        layout.addView(term);
        final CheckBox privacy = new CheckBox(activity);
        privacy.setText(builder.privacyMessage);
        layout.addView(privacy);
        // Always created but added only on request; when it is not shown it stays unchecked, so
        // agreeNight is false.
        final CheckBox night = new CheckBox(activity);
        night.setText(builder.nightPushMessage);
        if (builder.showNightPush) {
            layout.addView(night);
        }

        // Not cancelable, so back and outside taps don't close it; OK is its only button.
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        listener.onSuccess(new LorreRelAgreeInfo(term.isChecked() && privacy.isChecked(), night.isChecked())))
                .show();
    }

    public void showAppStatusPopup(Activity activity, LorreRelAppStatus status, final LorreRelAppCloseListener listener) {
        // Closes only through OK, which calls onClose; onNext is never called here.
        new AlertDialog.Builder(activity)
                .setMessage(status.getMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onClose())
                .show();
    }

    public void showTerms(Activity activity) {
        openPage(activity, "terms");
    }

    public void showPrivacy(Activity activity) {
        openPage(activity, "privacy");
    }

    public void showCSWebView(Activity activity) {
        openPage(activity, "cs");
    }

    public void showNoticeWebView(Activity activity) {
        openPage(activity, "notice");
    }

    /**
     * Opens the page's URL from the initialize data in the browser.
     */
    private void openPage(Activity activity, String page) {
        // Before setup's initialize reply arrives, the page is not opened and the caller is not
        // told.
        if (initializeData == null) {
            LorreRelLog.w("not initialized. can't open " + page);
            return;
        }
        // The page name is the key into the urls map the server sent.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(initializeData.initialize().urls().get(page))));
    }

    /**
     * Sets an alarm that shows the push at its date and returns its id (for cancelLocalPush), or -1
     * when the date can't be read.
     */
    public int sendLocalPush(LorreRelLocalPushBuilder builder) {
        long time;
        try {
            // Parsed in the device's time zone with this pattern; Locale.US keeps the digit
            // parsing independent of the device language.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(builder.dateString).getTime();
        } catch (ParseException e) {
            LorreRelLog.e("sendLocalPush wrong date - " + builder.dateString, e);
            return -1;
        }
        Context ctx = builder.context;
        // A counter in preferences gives the ids, so the first push gets 1 and each later one the
        // next number, even across restarts.
        int id = Integer.parseInt(LorreRelSharedPref.get(ctx, PREF_NAME, "local_push_id", "0")) + 1;
        LorreRelSharedPref.set(ctx, PREF_NAME, "local_push_id", "" + id);

        Intent intent = new Intent(ctx, LorreRelLocalPushReceiver.class)
                .putExtra("id", id)
                .putExtra("title", builder.title)
                .putExtra("message", builder.message);
        // The id doubles as the PendingIntent request code, which keeps each push's alarm separate
        // and lets cancelLocalPush find it by id alone.
        PendingIntent operation = PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, operation);
        LorreRelLog.d("sendLocalPush - " + id + " at " + builder.dateString);
        return id;
    }

    public void cancelLocalPush(Context context, int id) {
        LorreRelLog.d("cancelLocalPush - " + id);
        Intent intent = new Intent(context, LorreRelLocalPushReceiver.class);
        // Builds an equal PendingIntent with the same receiver and request code; extras are left
        // out because they don't count when PendingIntents are matched.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
    }

    /**
     * Releases the billing module (its store connection).
     */
    public void onDestroy() {
        LorreRelLog.d("onDestroy");
        if (billing != null) {
            billing.onDestroy();
            // Nulling it makes purchase report CODE_NOT_SIGNIN until the next login creates a
            // module.
            billing = null;
        }
    }
}
