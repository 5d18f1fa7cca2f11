package app.games;

import static org.junit.Assert.assertTrue;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.GameSetup;
import app.game.SyncState;
import com.badlogic.gdx.utils.IntArray;
import org.junit.Test;

/** Domino games: a listed move changes the table, and the searching computer players play a match to its end. */
public class DominoGamesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    @Test
    public void dominoIsPlayedToTheEnd() {
        Game def = GameTestSupport.definition("domino", registry);
        GameTestSupport.listedMoveChangesState(new DominoGame(GameTestSupport.humans(def, 2)));
        SyncState game = new DominoGame(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 1, 20000);
        assertTrue(game.hasStage());
    }

    @Test
    public void threeSeatBlockPlaysOnTheDoubleSixLaidBeforeTheDeal() {
        Game def = GameTestSupport.definition("domino", registry);
        GameSetup setup = GameTestSupport.humans(def, 3);
        setup.options.putInteger(3, "variant");
        DominoGame game = new DominoGame(setup);
        // All 27 other dominoes are dealt, so the six that hold a six can be laid on the double-six.
        IntArray moves = new IntArray();
        for (int seat = 0; seat < 3; seat++) game.collectMoves(seat, moves);
        assertTrue(moves.size > 0);
    }

    @Test
    public void mexicanTrainIsPlayedToTheEndByTheMonteCarloPlayer() {
        Game def = GameTestSupport.definition("mexican.train", registry);
        GameTestSupport.listedMoveChangesState(new PuzzleGame(GameTestSupport.humans(def, 2)));
        SyncState game = new PuzzleGame(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 2, 20000);
        assertTrue(game.hasStage());
    }
}
