package icons;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import java.util.UUID;
import util.Random2;

/**
 * A game's local leaderboard: its id (also the title key, "lb.klondike.draw.one"), its icon name,
 * its score rule, and the players' best scores, best first. playerIds and scores run parallel;
 * uuids and ranks are the same list as playerIds, stats the same as scores. A board made
 * without a rule (Memory) counts points.
 */
public class GameIcon {
    public final String id;
    public final String title;
    public final String titleKey;
    public final String icon;
    public final Random2 random;
    public final Random2 scoreRule;
    public final Random2 scoreFormat;
    /** The online leaderboard's id, when the game has one. */
    public String boardId;
    public final Array<UUID> playerIds = new Array<>(UUID.class);
    public final Array<UUID> uuids = playerIds;
    public final Array<UUID> ranks = playerIds;
    public final IntArray scores = new IntArray();
    public final IntArray stats = scores;
    public boolean hasData;
    /** Set when the scores changed since they were last saved. */
    public boolean dirty;

    public GameIcon(String id, String icon, Random2 random) {
        this.id = this.title = this.titleKey = id;
        this.icon = icon;
        this.random = this.scoreRule = this.scoreFormat = random == null ? Random2.between(Integer.MIN_VALUE, Integer.MAX_VALUE) : random;
    }

    /** A copy of the other's scores as they are now. */
    public GameIcon(GameIcon other) {
        this(other.id, other.icon, other.random);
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
        while (index < scores.size && !random.isBetter(score, scores.get(index))) index++;
        playerIds.insert(index, player);
        scores.insert(index, score);
    }

    /**
     * Records a new score when it counts and beats the player's best; returns whether it did.
     */
    public boolean setScore(UUID player, int score) {
        if (!random.isScored(score)) return false;
        int index = indexOf(player);
        if (index != -1) {
            if (!random.isBetter(score, scores.get(index))) return false;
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
