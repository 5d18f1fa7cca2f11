package app.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.IntArray;
import java.util.Arrays;
import org.junit.Test;

/** Card solitaires: a fresh deal offers moves, a listed move changes the state, others are not listed. */
public class SolitaireGamesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    private static void playsALegalMove(SyncState game) {
        assertFalse(game.hasStage());
        IntArray moves = game.getChanged();
        assertTrue(moves.size > 0);
        assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));
        int[] before = game.save(null);
        game.applyMove(moves.first());
        assertFalse(Arrays.equals(before, game.save(null)));
    }

    @Test
    public void klondike() {
        playsALegalMove(new KlondikeGame2(GameTestSupport.humans(new KlondikeGame(registry), 1)));
    }

    @Test
    public void freecell() {
        playsALegalMove(new FreeCell(GameTestSupport.humans(new FreecellGame(registry), 1)));
    }

    @Test
    public void fortyThieves() {
        playsALegalMove(new SpiderGame2(GameTestSupport.humans(new FortyThievesGame(registry), 1)));
    }

    @Test
    public void spider() {
        playsALegalMove(new SpiderGame(GameTestSupport.humans(new SpiderGame4(registry), 1)));
    }

    @Test
    public void golfDealsAWinnableLayoutAndEnds() {
        app.logic.GolfGame game = new app.logic.GolfGame(GameTestSupport.humans(new GolfGame(registry), 1));
        assertTrue(game.isWinnable());
        playsALegalMove(game);
        GameTestSupport.playRandomly(game, 100);
        assertTrue(game.hasStage());
    }
}
