/*
 * Each game test seats computer players with allAi and lets GameTestSupport.playAi choose and
 * apply their moves until the game sets a stage or the move cap runs out. The hasStage assertion
 * that follows catches a game still running at the cap. Several tests first check a fresh
 * human-seated game with listedMoveChangesState.
 */
package app.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import org.junit.Test;

/** Dice games played to their end by their computer players (MoveChooser). */
public class DiceGamesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    @Test
    public void yahtzeeIsPlayedToTheEndAndScored() {
        YahtzeeGame def = new YahtzeeGame(registry);
        YahtzeeLogic game = new YahtzeeLogic(GameTestSupport.allAi(def, 2));
        // Before the first roll only rolls are offered: no line can be scored.
        assertFalse(game.hasChanged(game.fixedDiceCommand.getValue(0)));
        // 0 is the profile index passed to createAiAction for every seat, and 5000 is the move
        // cap.
        GameTestSupport.playAi(def, game, 0, 5000);
        assertTrue(game.hasStage());
        // Both seats must have a positive total once the game has ended.
        assertTrue(game.scoreTable.getValue(0) > 0 && game.scoreTable.getValue(1) > 0);
    }

    @Test
    public void ludoIsPlayedToTheEnd() {
        LudoGame def = new LudoGame(registry, GameTestSupport.bundle());
        SyncState game = new LudoGame2(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
    }

    @Test
    public void horsesIsPlayedToTheEnd() {
        HorsesGame def = new HorsesGame(registry, GameTestSupport.bundle());
        SyncState game = new PawnGame(GameTestSupport.allAi(def, 2));
        // Horses gets the largest cap of these tests, 30000 moves.
        GameTestSupport.playAi(def, game, 0, 30000);
        assertTrue(game.hasStage());
    }

    @Test
    public void shutTheBoxIsPlayedToTheEnd() {
        Game def = GameTestSupport.definition("shut.the.box", registry);
        // The rule check runs on a separate human-seated game, so the AI game below starts from a
        // fresh deal.
        GameTestSupport.listedMoveChangesState(new VariantBoardGame(GameTestSupport.humans(def, 2)));
        SyncState game = new VariantBoardGame(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 1, 20000);
        assertTrue(game.hasStage());
    }

    @Test
    public void shutTheBoxOneDieOfOneShutsTheLastCell() {
        VariantBoardGame game = new VariantBoardGame(GameTestSupport.humans(GameTestSupport.definition("shut.the.box", registry), 2));
        // Only cell 1 is open, so a single die is rolled.
        game.counts.setIfChanged(3, 510);
        // The move is built from history with field 0 set to 1; after it, the move read from
        // helper value 0 must be listed.
        game.applyMove(game.history.withValue(0, 1));
        assertTrue(game.hasChanged(game.helper.getValue(0)));
    }

    @Test
    public void zanzibarIsPlayedToTheEnd() {
        Game def = GameTestSupport.definition("zanzibar", registry);
        // As with shut the box, the rule check uses its own game and the AI plays a new one with
        // profile index 1.
        GameTestSupport.listedMoveChangesState(new PyramidGame2(GameTestSupport.humans(def, 2)));
        SyncState game = new PyramidGame2(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 1, 20000);
        assertTrue(game.hasStage());
    }
}
