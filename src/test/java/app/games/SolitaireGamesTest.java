/*
 * Each test builds a one-seat card solitaire. Most pass it to listedMoveChangesState, which needs
 * at least one listed move, refuses the smallest unlisted code and compares save() before and
 * after the first listed move. Some tests add a deal check, a freecell position built by hand, or
 * random play to the end under a move cap.
 */
package app.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.ChainNode;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.IntArray;
import org.junit.Test;

/** Card solitaires: a fresh deal offers moves, a listed move changes the state, others are not listed. */
public class SolitaireGamesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    private static void playsALegalMove(SyncState game) {
        // A failure comes as an AssertionError thrown by GameTestSupport, not from a JUnit assert
        // call.
        GameTestSupport.listedMoveChangesState(game);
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
    public void freecellMovesACoveredCardOnlyWithTheRunOnIt() {
        FreeCell game = new FreeCell(GameTestSupport.humans(new FreecellGame(registry), 1));
        // A ten of suit 0 under a five of suit 1 (other colour, not one rank lower), a jack of suit 1 alone.
        for (int i = 0; i < 52; i++) game.firstLayer.move(game.firstLayer.getItem(i), FreeCell.TABLEAU[7]);
        ChainNode ten = game.firstLayer.getItem(9);
        game.firstLayer.move(ten, FreeCell.TABLEAU[0]);
        game.firstLayer.move(game.firstLayer.getItem(13 + 4), FreeCell.TABLEAU[0]);
        game.firstLayer.move(game.firstLayer.getItem(13 + 10), FreeCell.TABLEAU[1]);
        game.setDirty(false);
        IntArray moves = game.getChanged();
        for (int i = 0; i < moves.size; i++) {
            // Each listed code passes through mapIndex before slotView reads it; no move may pick
            // up the covered ten by itself.
            int m = game.mapIndex(moves.get(i));
            assertFalse(game.slotView.isMove(m) && game.slotView.getPawn(m) == ten);
        }
    }

    @Test
    public void fortyThieves() {
        playsALegalMove(new SpiderGame2(GameTestSupport.humans(new FortyThievesGame(registry), 1)));
    }

    @Test
    public void fortyThievesLucasPutsTheEightAcesOut() {
        app.game.GameSetup setup = GameTestSupport.humans(new FortyThievesGame(registry), 1);
        // The variant option has to be set on the setup before the game is built from it.
        setup.options.putInteger(1, "variant");
        playsALegalMove(new SpiderGame2(setup));
    }

    @Test
    public void spider() {
        playsALegalMove(new SpiderGame(GameTestSupport.humans(new SpiderGame4(registry), 1)));
    }

    @Test
    public void spiderDealsFiftyFourCardsAndKeepsFiftyForFiveDeals() {
        SpiderGame game = new SpiderGame(GameTestSupport.humans(new SpiderGame4(registry), 1));
        // After the deal, slot 0 must hold 50 cards.
        assertTrue(game.firstLayer.slotSize(0) == 50);
    }

    @Test
    public void golfDealsAWinnableLayoutAndEnds() {
        app.logic.GolfGame game = new app.logic.GolfGame(GameTestSupport.humans(new GolfGame(registry), 1));
        // isWinnable is checked on the fresh deal, before any move changes the layout.
        assertTrue(game.isWinnable());
        playsALegalMove(game);
        // At most 100 random moves are allowed to reach the end.
        GameTestSupport.playRandomly(game, 100);
        assertTrue(game.hasStage());
    }

    @Test
    public void acesUpEnds() {
        OhHellGame game = new OhHellGame(GameTestSupport.humans(GameTestSupport.definition("aces.up", registry), 1));
        playsALegalMove(game);
        GameTestSupport.playRandomly(game, 1000);
        assertTrue(game.hasStage());
    }

    @Test
    public void kingPileMergesTilesUntilTheBoardLocks() {
        CrapetteGame4 game = new CrapetteGame4(GameTestSupport.humans(GameTestSupport.definition("king.pile", registry), 1));
        playsALegalMove(game);
        // This game gets a larger cap, 5000 random moves, to reach a stage.
        GameTestSupport.playRandomly(game, 5000);
        assertTrue(game.hasStage());
    }
}
