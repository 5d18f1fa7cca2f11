// Stand-in for Play Games' PlayGames entry (the leaderboards client of an activity).
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static final LeaderboardsClient leaderboards = new LeaderboardsClient();

    private PlayGames() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return leaderboards;
    }
}
