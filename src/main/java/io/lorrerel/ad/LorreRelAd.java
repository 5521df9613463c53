/*
 * Keeps one process-wide list of ad integrations and passes each lifecycle or analytics action to
 * them in the order they were added, skipping null entries. Callers register ads with addAd and
 * then call tracking or setUserId. It also holds a sandbox flag and an Activity for other code to
 * read. onDestroy empties the list and resets sandbox to false but keeps the activity.
 */
package io.lorrerel.ad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelLog;

import java.util.ArrayList;

public class LorreRelAd {

    /**
     * Created when the class loads, and the constructor reads resources through LorreRel's
     * application context, so that context must exist first.
     */
    private static final LorreRelAd ourInstance = new LorreRelAd();
    public static LorreRelAd getInstance() {
        return ourInstance;
    }

    private LorreRelAd() {

        Log.i("version", "LorreRelAd : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_adbase_version));

        // The list starts empty, so tracking or setUserId before any addAd reaches nobody.
        ads = new ArrayList<>();
    }

    private boolean sandbox = false;
    private ArrayList<LorreRelAdInterface> ads;
    private Activity activity;

    /**
     * Duplicates are not checked: an ad added twice gets every action twice.
     */
    public void addAd(@NonNull LorreRelAdInterface ad) {
        LorreRelLog.d("addAd - " + ad.getClass().toString());
        ads.add(ad);
        LorreRelLog.d("ads count - " + ads.size());
    }

    /**
     * After this, ads must be added again before tracking reaches anything; the stored activity is
     * not cleared.
     */
    public void onDestroy() {

        LorreRelLog.d("onDestroy");

        ads.clear();

        this.sandbox = false;
    }

    public void tracking(LorreRelAdActions action) {

        LorreRelLog.d("tracking - " + action.name());

        // An exception from one ad is logged, and the ads after it still get this action.
        for (LorreRelAdInterface ad : ads) {
            try {
                if (ad != null) {
                    ad.update(action);
                }
            } catch (Exception e) {
                LorreRelLog.e("tracking", e);
            }
        }
    }

    /**
     * The object goes to each ad as it is, and each ad decides by the object's type whether to use
     * it.
     */
    public void tracking(LorreRelAdActions action, Object o) {

        LorreRelLog.d("tracking with object - " + action.name());

        for (LorreRelAdInterface ad : ads) {
            try {
                if (ad != null) {
                    ad.update(action, o);
                }
            } catch (Exception e) {
                LorreRelLog.e("tracking with object", e);
            }
        }
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setUserId(String memberId) {
        LorreRelLog.d("setUserId - " + memberId);
        // The try wraps the whole loop, unlike tracking, so an exception from one ad stops the ads
        // after it from getting the id.
        try {
            for (LorreRelAdInterface ad : ads) {
                if (ad != null) {
                    ad.setUserId(memberId);
                }
            }
        } catch (Exception e) {
            LorreRelLog.e("setUserId", e);
        }
    }

}
