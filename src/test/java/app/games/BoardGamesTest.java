package app.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.PlayerRegistry;
import app.game.SyncState;
import org.junit.Test;

/** Two-player board games: computer players (random and searching) play legal moves to the end. */
public class BoardGamesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    @Test
    public void baghBandiSearchAiPlaysListedMoves() {
        BaghBandiGame def = new BaghBandiGame(registry);
        SyncState game = new YahtzeeState(GameTestSupport.allAi(def, 2));
        assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));
        GameTestSupport.playAi(def, game, 1, 12);
        assertTrue(game.getRevision() > 0);
    }

    @Test
    public void baghBandiRandomPlayersReachTheEnd() {
        BaghBandiGame def = new BaghBandiGame(registry);
        SyncState game = new YahtzeeState(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
    }

    @Test
    public void awaleSowsAndCapturesUnderTheSearchAi() {
        AwaleGame def = new AwaleGame(registry, GameTestSupport.bundle());
        CrapetteGame3 game = new CrapetteGame3(GameTestSupport.allAi(def, 2));
        // Seat 0 may sow any of its six pits.
        assertTrue(game.getChanged().size == 6);
        GameTestSupport.playAi(def, game, 1, 40);
        int seeds = 0;
        for (int pit = 0; pit < 14; pit++) seeds += game.firstLayer.slotSize(pit);
        assertTrue(seeds == 48);
        // The stores hold the captured seeds, and the scores follow them.
        assertTrue(game.scores.getValue(0) == game.firstLayer.slotSize(12));
        assertTrue(game.scores.getValue(1) == game.firstLayer.slotSize(13));
        assertTrue(game.getRevision() == 40 || game.hasStage());
    }

    @Test
    public void alquerqueCapturesUnderTheSearchAiAndEnds() {
        AlquerqueGame def = new AlquerqueGame(registry);
        CaptureSolitaire game = new CaptureSolitaire(GameTestSupport.allAi(def, 2));
        assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));
        GameTestSupport.playAi(def, game, 2, 30);
        assertTrue(game.getRevision() > 0);
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
    }
}
