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

    @Test
    public void reversiFlipsOutflankedDiscsAndEnds() {
        // Its definition (app.games.GameSetup, six board games) is not in the build yet: a plain one.
        app.game.Game def = new app.game.Game(registry, "reversi", 20, 0, 5, 7, 20, 0, 2) {
        };
        ScoreBoardState game = new ScoreBoardState(GameTestSupport.humans(def, 2));
        // Black opens with four squares; d3 (col 3, row 2) outflanks d4.
        assertTrue(game.getChanged().size == 4);
        assertFalse(game.isLegal(ScoreBoardState.cellIndex(0, 0), 1));
        int d3 = game.slotView.computeFor(game.firstLayer.slots[ScoreBoardState.POOL], ScoreBoardState.cellIndex(3, 2), false);
        assertTrue(game.hasChanged(d3));
        game.applyMove(d3);
        assertTrue(game.colourAt(ScoreBoardState.cellIndex(3, 3)) == 1);
        assertTrue(game.scores.getValue(0) == 4 && game.scores.getValue(1) == 1);
        GameTestSupport.playRandomly(game, 200);
        assertTrue(game.hasStage());
        int black = game.scores.getValue(0), white = game.scores.getValue(1);
        assertTrue(game.getStage() == (black > white ? 1 : white > black ? 2 : 0));
    }

    @Test
    public void reversiSearchPlaysListedMoves() {
        GameTestSupport.classpathFiles();
        app.game.Game def = new app.game.Game(registry, "reversi", 20, 0, 5, 7, 20, 0, 2) {
        };
        ScoreBoardState game = new ScoreBoardState(GameTestSupport.humans(def, 2));
        for (int ply = 0; ply < 20 && !game.hasStage(); ply++) {
            ReversiSearch ai = new ReversiSearch(game, Integer.numberOfTrailingZeros(game.getActiveMask()), 3, 300);
            ai.reset();
            int move = ai.findBestMove();
            assertTrue(game.hasChanged(move));
            game.applyMove(move);
        }
        assertTrue(game.getRevision() == 20 || game.hasStage());
    }

    /** Plays searched moves for both seats, checking each is listed. */
    private static void searchPlays(app.game.SyncState game, java.util.function.IntFunction<ai.SearchAi> aiFor, int plies) {
        for (int ply = 0; ply < plies && !game.hasStage(); ply++) {
            ai.SearchAi ai = aiFor.apply(Integer.numberOfTrailingZeros(game.getActiveMask()));
            ai.reset();
            int move = ai.findBestMove();
            assertTrue(game.hasChanged(move));
            game.applyMove(move);
        }
    }

    @Test
    public void connectFourSolverAndNeutronSolverPlayListedMoves() {
        // Their definition (app.games.GameSetup, six board games) is not in the build yet: plain ones.
        app.game.Game four = new app.game.Game(registry, "connect.four", 7, 0, 5, 5, 5, 0, 2) {
        };
        ConnectFourGame connect = new ConnectFourGame(GameTestSupport.humans(four, 2));
        searchPlays(connect, seat -> new AlphaBetaSolver(connect, seat, 4, 300), 12);
        assertTrue(connect.getRevision() == 12 || connect.hasStage());
        app.game.Game neutron = new app.game.Game(registry, "neutron", 5, 0, 5, 3, 1, 2, 2) {
        };
        GridBoard grid = new GridBoard(GameTestSupport.humans(neutron, 2));
        searchPlays(grid, seat -> new KlondikeSolver(grid, seat, 2, 300), 8);
        assertTrue(grid.getRevision() == 8 || grid.hasStage());
    }
}
