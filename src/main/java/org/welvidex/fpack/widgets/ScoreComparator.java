package org.welvidex.fpack.widgets;

import app.game.Game;
import app.game.PlayerProfile;
import java.util.Comparator;

/**
 * Orders profiles by the score in the last column, highest first.
 */
public final class ScoreComparator implements Comparator<PlayerProfile> {
    public final Game registry;
    public final float[][] scores;

    public ScoreComparator(Game registry, float[][] scores) {
        this.registry = registry;
        this.scores = scores;
    }

    @Override
    public final int compare(PlayerProfile o1, PlayerProfile o2) {
        // Positions are shifted to zero-based row indexes. A profile with no position gives a
        // negative index and sorts after every profile that has one.
        int p1 = registry.history.findPlayerIndex(o1.id) - 1;
        int p2 = registry.history.findPlayerIndex(o2.id) - 1;
        if (p1 >= 0 && p2 >= 0) {
            // Both rows are read at the last index of the first row
            int last = scores[p1].length - 1;
            float s1 = scores[p1][last];
            float s2 = scores[p2][last];
            // Reversed comparison puts larger scores earlier.
            return s1 < s2 ? 1 : s1 > s2 ? -1 : 0;
        }
        return p1 >= 0 ? -1 : p2 >= 0 ? 1 : 0;
    }
}
