// Stand-in for Play Games (com.google.android.gms.games.Games): logs what it is given.
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    static final String TAG = "Games";

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        Log.i(TAG, "getAchievementsClient " + account.getId());
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        Log.i(TAG, "getLeaderboardsClient " + account.getId());
        return new LeaderboardsClient();
    }
}
