package app.games;

import static org.junit.Assert.assertTrue;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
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
    public void mexicanTrainIsPlayedToTheEndByTheMonteCarloPlayer() {
        Game def = GameTestSupport.definition("mexican.train", registry);
        GameTestSupport.listedMoveChangesState(new PuzzleGame(GameTestSupport.humans(def, 2)));
        SyncState game = new PuzzleGame(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 2, 20000);
        assertTrue(game.hasStage());
    }
}
