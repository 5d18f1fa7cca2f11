// Stand-in for Play Games' LeaderboardsClient: scores are kept here, nothing is sent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public final class LeaderboardsClient {
    public final HashMap<String, Long> scores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
    }

    /** The board's screen: there is no Play Games app here, so the call fails. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return new Task<>(null, new IllegalStateException("Play Games is not installed"));
    }
}
