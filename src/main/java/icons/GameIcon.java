package icons;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import java.util.UUID;
import util.Random2;

/**
 * A game's local leaderboard: its id (also the title key, "lb.klondike.draw.one"), its icon name,
 * its score rule, and the players' best scores, best first. playerIds and scores run parallel.
 * A board made without a rule (Memory) counts points.
 */
public class GameIcon {
    public final String id;
    public final String icon;
    public final Random2 scoreRule;
    /** The online leaderboard's id, when the game has one. */
    public String boardId;
    public final Array<UUID> playerIds = new Array<>(UUID.class);
    public final IntArray scores = new IntArray();
    public boolean hasData;
    /** Set when the scores changed since they were last saved. */
    public boolean dirty;

    public GameIcon(String id, String icon, Random2 scoreRule) {
        this.id = id;
        this.icon = icon;
        this.scoreRule = scoreRule == null ? Random2.between(Integer.MIN_VALUE, Integer.MAX_VALUE) : scoreRule;
    }

    /** A copy of the other's scores as they are now. */
    public GameIcon(GameIcon other) {
        this(other.id, other.icon, other.scoreRule);
        boardId = other.boardId;
        playerIds.addAll(other.playerIds);
        scores.addAll(other.scores);
        hasData = other.hasData;
    }

    public int indexOf(UUID player) {
        return playerIds.indexOf(player, false);
    }

    /** The player's best score, or -1 when the player has none. */
    public int scoreOf(UUID player) {
        int index = indexOf(player);
        return index == -1 ? -1 : scores.get(index);
    }

    /** Adds a stored score in its ranked place. */
    public void putScore(UUID player, int score) {
        int index = 0;
        while (index < scores.size && !scoreRule.isBetter(score, scores.get(index))) index++;
        playerIds.insert(index, player);
        scores.insert(index, score);
    }

    /**
     * Records a new score when it counts and beats the player's best; returns whether it did.
     */
    public boolean setScore(UUID player, int score) {
        if (!scoreRule.isScored(score)) return false;
        int index = indexOf(player);
        if (index != -1) {
            if (!scoreRule.isBetter(score, scores.get(index))) return false;
            playerIds.removeIndex(index);
            scores.removeIndex(index);
        }
        putScore(player, score);
        dirty = true;
        return true;
    }

    @Override
    public String toString() {
        return id;
    }
}
