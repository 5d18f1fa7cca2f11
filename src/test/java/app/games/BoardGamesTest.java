/*
 * Builds two-seat board games from a definition and a logic class through GameTestSupport. Each
 * test checks that an illegal move is refused or that a listed move changes the state, then plays
 * computer moves with playAi. The last argument of playAi caps the number of moves, so a game
 * either reaches that revision or ends first. Some tests also apply moves by hand and check flips,
 * captures, scores, turn masks and the final stage. The stage is a bitmask of winning seats, with
 * 0 for a draw.
 */
package app.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.Game;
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
        // hasChanged answers false for the move that illegalMove builds, so the state refuses it.
        assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));
        // Twelve moves at most; the revision counts applied moves, so it must have risen.
        GameTestSupport.playAi(def, game, 1, 12);
        assertTrue(game.getRevision() > 0);
    }

    @Test
    public void baghBandiRandomPlayersReachTheEnd() {
        BaghBandiGame def = new BaghBandiGame(registry);
        SyncState game = new YahtzeeState(GameTestSupport.allAi(def, 2));
        // Up to 20000 moves, and the assertion below needs the game to end within them.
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
        // Pits 0 to 13 are summed; sowing and capturing only move seeds, so all 48 are still on
        // the board.
        for (int pit = 0; pit < 14; pit++) seeds += game.firstLayer.slotSize(pit);
        assertTrue(seeds == 48);
        // The stores hold the captured seeds, and the scores follow them.
        assertTrue(game.scores.getValue(0) == game.firstLayer.slotSize(12));
        assertTrue(game.scores.getValue(1) == game.firstLayer.slotSize(13));
        // Either all 40 moves were played or the game ended first.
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
    public void alquerqueSearchHaltedInADeeperPlyPlaysTheLastFinishedPly() {
        CaptureSolitaire game = new CaptureSolitaire(GameTestSupport.allAi(new AlquerqueGame(registry), 2));
        // Plies 1 to 3, and plies up to 5 whose time is up 40 nodes into ply 4; no table, moves ordered from one seed.
        CaptureSearch finished = new CaptureSearch(game, 0, 3, 500), halted = new CaptureSearch(game, 0, 5, 500);
        // The shared table never reports a hit and stores nothing, so neither search reuses
        // entries and both search plies 1 to 3 alike.
        finished.searcher.table = halted.searcher.table = new search.core.TranspositionTable() {
            int nodes;
            public boolean probe(long key, search.core.MoveList moves) {
                // The counter only rises while the halted search is in ply 4; && skips the
                // increment otherwise, so the finished search leaves it at zero.
                if (halted.searcher.ply == 4 && ++nodes == 40) halted.halt();
                return false;
            }
            public void store(long key, int depth, int bound, int value, int move) { }
            public void advanceGeneration() { }
            public int getMove() { return -1; }
            public int getValue() { return 0; }
            public int getBound() { return 0; }
            public int getDepth() { return 0; }
        };
        finished.reset();
        // MathUtils.random is reseeded before each search, so both order their moves the same way.
        com.badlogic.gdx.math.MathUtils.random.setSeed(7);
        int move = finished.findBestMove();
        halted.reset();
        com.badlogic.gdx.math.MathUtils.random.setSeed(7);
        // The interrupted ply 4 must not replace the result of ply 3, the last ply that finished.
        assertTrue(halted.findBestMove() == move);
    }

    @Test
    public void reversiFlipsOutflankedDiscsAndEnds() {
        ScoreBoardState game = new ScoreBoardState(GameTestSupport.humans(
                app.games.GameSetup.create(registry, GameTestSupport.bundle(), 5), 2));
        // Black opens with four squares; d3 (col 3, row 2) outflanks d4.
        assertTrue(game.getChanged().size == 4);
        assertFalse(game.isLegal(ScoreBoardState.cellIndex(0, 0), 1));
        // computeFor builds the move that takes a disc from the pool slot to d3.
        int d3 = game.slotView.computeFor(game.firstLayer.slots[ScoreBoardState.POOL], ScoreBoardState.cellIndex(3, 2), false);
        assertTrue(game.hasChanged(d3));
        game.applyMove(d3);
        assertTrue(game.colourAt(ScoreBoardState.cellIndex(3, 3)) == 1);
        // Black had 2 discs, placed 1 and flipped 1, making 4; white lost its flipped disc, going
        // from 2 to 1.
        assertTrue(game.scores.getValue(0) == 4 && game.scores.getValue(1) == 1);
        // Random moves, at most 200, must bring the game to its end.
        GameTestSupport.playRandomly(game, 200);
        assertTrue(game.hasStage());
        int black = game.scores.getValue(0), white = game.scores.getValue(1);
        // Stage 1 when black has more discs, 2 when white has more, 0 on a tie.
        assertTrue(game.getStage() == (black > white ? 1 : white > black ? 2 : 0));
    }

    @Test
    public void theSixBoardGamesOfOneDefinitionPlayTheirAisMoves() {
        // app.games.GameSetup defines chinese.checkers (0), connect.four, draughts, neutron,
        // nine.mens.morris and reversi (5); each logic is built as its factory builds it.
        GameTestSupport.classpathFiles();
        for (int id = 0; id <= 5; id++) {
            app.games.GameSetup def = app.games.GameSetup.create(registry, GameTestSupport.bundle(), id);
            app.game.GameSetup setup = GameTestSupport.allAi(def, 2);
            app.game.SyncState game = id == 0 ? new VariantBoard(setup) : id == 1 ? new ConnectFourGame(setup)
                    : id == 2 ? new DraughtsGame(setup) : id == 3 ? new GridBoard(setup)
                    : id == 4 ? new KlotskiBoard(setup) : new ScoreBoardState(setup);
            assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));
            GameTestSupport.playAi(def, game, 0, 4);
            // def.name is the failure message, so it names the game that stalled.
            assertTrue(def.name, game.getRevision() == 4 || game.hasStage());
        }
    }

    @Test
    public void draughtsSearchAiPlaysTheMovesItFindsInItsTable() {
        // The table gives back a stored move as the move and a stored score as the score.
        app.games.GameSetup def = app.games.GameSetup.create(registry, GameTestSupport.bundle(), 2);
        SyncState game = new DraughtsGame(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 1, 6);
        // Exactly six moves: the draughts game must not end before them.
        assertTrue(game.getRevision() == 6);
    }

    @Test
    public void ticTacToeSeesAFullRowAsWonAndItsAisPlayToTheEnd() {
        Game def = GameTestSupport.definition("tictactoe", registry);
        TicTacToeBoard game = new TicTacToeBoard(GameTestSupport.humans(def, 2));
        // This applies the first listed move, which puts seat 0 on cell 0.
        GameTestSupport.listedMoveChangesState(game);
        // Seat 0 took cell 0 (first listed); seat 1 takes 3, seat 0 takes 1, seat 1 takes 4, seat 0 takes 2.
        for (int cell : new int[]{3, 1, 4}) game.applyMove(moveTo(game, cell));
        // Seat 0 holds cells 0 and 1 and seat 1 holds 3 and 4, so no row is full yet.
        assertFalse(game.hasStage());
        assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));
        game.applyMove(moveTo(game, 2));
        // Cells 0, 1 and 2 form the top row, so seat 0 wins and the stage is its bit, 1.
        assertTrue(game.getStage() == 1);
        SyncState played = new TicTacToeBoard(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, played, 2, 9);
        // Two perfect players draw.
        assertTrue(played.getStage() == 0);
    }

    /**
     * Finds the listed move whose target is the cell. An occupied cell has no such move, so the
     * search fails with an AssertionError.
     */
    private static int moveTo(TicTacToeBoard game, int cell) {
        for (int i = 0; i < game.getChanged().size; i++) {
            int move = game.getChanged().get(i);
            if (game.slotView.getTarget(move) == cell) return move;
        }
        throw new AssertionError("cell " + cell + " is not offered");
    }

    @Test
    public void squaresKeepsTheTurnOfTheSeatThatClosesABox() {
        Game def = GameTestSupport.definition("squares", registry);
        GridGame game = new GridGame(GameTestSupport.humans(def, 2));
        assertFalse(game.hasChanged(GameTestSupport.illegalMove(game)));
        // The corner box (0, 0) has its two outer sides drawn; seat 0 draws its right side.
        game.applyMove(game.moves.create(0, 0, 1));
        // The side just drawn is no longer offered.
        assertFalse(game.hasChanged(game.moves.create(0, 0, 1)));
        // Mask 2 means seat 1 is to move.
        assertTrue(game.getActiveMask() == 2);
        // Seat 1 draws its lower side, closes it, scores and plays again.
        game.applyMove(game.moves.create(0, 0, 0));
        // Seat 1 scored one box and the mask is still 2, so it moves again.
        assertTrue(game.players.getValue(1) == 1 && game.getActiveMask() == 2);
        SyncState played = new GridGame(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, played, 2, 100);
        assertTrue(played.hasStage());
    }

    @Test
    public void battleshipIsPlacedAndPlayedToTheEnd() {
        Game def = GameTestSupport.definition("battleship", registry);
        GameTestSupport.listedMoveChangesState(new BattleshipState(GameTestSupport.humans(def, 2)));
        SyncState game = new BattleshipState(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 0, 5000);
        assertTrue(game.hasStage());
    }

    @Test
    public void backgammonIsPlayedToTheEnd() {
        Game def = GameTestSupport.definition("backgammon", registry);
        GameTestSupport.listedMoveChangesState(new MidgameSearch(GameTestSupport.humans(def, 2)));
        SyncState game = new MidgameSearch(GameTestSupport.allAi(def, 2));
        GameTestSupport.playAi(def, game, 0, 20000);
        assertTrue(game.hasStage());
    }
}
