package app.games;

import static org.junit.Assert.assertTrue;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import org.junit.Test;

/** Dice race games played to their end by computer players. */
public class RaceGamesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    @Test
    public void snakesAndLaddersIsPlayedToAWinner() {
        SnakesAndLaddersGame def = new SnakesAndLaddersGame(registry, GameTestSupport.bundle());
        SyncState game = new PyramidGame3(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
        assertTrue(game.getStage() == 1 || game.getStage() == 2);
        assertTrue(game.getRevision() > 10);
    }

    @Test
    public void gameOfGooseIsPlayedToTheEnd() {
        Game def = GameTestSupport.definition("game.of.goose", registry);
        GameTestSupport.listedMoveChangesState(new SixtyFourBoard(GameTestSupport.humans(def, 2)));
        SixtyFourBoard game = new SixtyFourBoard(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
        // The winner's piece stands on the last square; with every seat held the game ends drawn (0).
        assertTrue(game.getStage() == 0 || game.getStage() == 1 << game.firstLayer.slots[63].slot);
    }
}
