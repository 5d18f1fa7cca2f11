// Stand-in for Play Games' LeaderboardsClient: scores are kept here, nothing is sent.
package com.google.android.gms.games;

import java.util.HashMap;

public final class LeaderboardsClient {
    public final HashMap<String, Long> scores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
    }
}
