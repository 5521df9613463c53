// Stand-in for Play Games' LeaderboardsClient: logs what it is given and keeps each board's best score.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    /** Leaderboard id -> best score submitted. */
    public static final Map<String, Long> SCORES = new HashMap<>();

    public Task<Intent> getAllLeaderboardsIntent() {
        Log.i(Games.TAG, "getAllLeaderboardsIntent");
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i(Games.TAG, "submitScore " + leaderboardId + " " + score);
        Long best = SCORES.get(leaderboardId);
        if (best == null || score > best) {
            SCORES.put(leaderboardId, score);
        }
    }
}
