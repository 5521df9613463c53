/*
 * Adds Play Games calls to a login channel: loading achievements through a listener, showing the
 * achievement and leaderboard screens, unlocking or stepping an achievement by id, and submitting
 * a leaderboard score.
 */
package io.lorrerel.channel;

import android.app.Activity;

/**
 * A login channel that also offers Play Games achievements and leaderboards.
 */
public interface LorreRelChannelGPGInterface extends LorreRelChannelInterface {
    void doLoadAchievements(Activity activity, LorreRelChannelListener listener);

    void doAchievement(Activity activity);

    void doAchievementUnlock(Activity activity, String id);

    void doAchievementIncrement(Activity activity, String id, int numSteps);

    void doLeaderboard(Activity activity);

    void doLeaderboardSubmitScore(Activity activity, String leaderboardID, int score);
}
