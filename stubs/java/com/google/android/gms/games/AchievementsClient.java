// Stand-in for Play Games' AchievementsClient: logs what it is given and keeps the steps done.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    /** The game's achievements (tests fill it): id -> {steps done, steps to unlock}. */
    public static final Map<String, int[]> ACHIEVEMENTS = new LinkedHashMap<>();

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        Log.i(Games.TAG, "load " + forceReload);
        List<Achievement> list = new ArrayList<>();
        for (Map.Entry<String, int[]> e : ACHIEVEMENTS.entrySet()) {
            boolean unlocked = e.getValue()[0] >= e.getValue()[1];
            // Only revealed or unlocked states come out; the library's STATE_HIDDEN never appears
            // here.
            list.add(new Achievement(e.getKey(), unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
    }

    public Task<Intent> getAchievementsIntent() {
        Log.i(Games.TAG, "getAchievementsIntent");
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {
        Log.i(Games.TAG, "unlock " + id);
        int[] steps = ACHIEVEMENTS.get(id);
        if (steps != null) {
            steps[0] = steps[1];
        }
    }

    public void increment(String id, int numSteps) {
        Log.i(Games.TAG, "increment " + id + " " + numSteps);
        int[] steps = ACHIEVEMENTS.get(id);
        if (steps != null) {
            steps[0] = Math.min(steps[1], steps[0] + numSteps);
        }
    }
}
