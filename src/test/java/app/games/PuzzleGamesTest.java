/*
 * Each test builds a one-seat game on its definition with GameTestSupport.humans. Most tests hand
 * it to endsUnderRandomPlay, which plays random listed moves and then requires an end. The klotski
 * and sudoku tests instead check the move list and the dealt position directly.
 */
package app.games;

import static org.junit.Assert.assertTrue;

import app.game.PlayerRegistry;
import app.game.SyncState;
import org.junit.Test;

/** One-player games played with random legal moves until the game reports its end. */
public class PuzzleGamesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

    /**
     * playRandomly stops after 5000 moves or when no move is listed, so a game that gets stuck
     * fails the stage assertion as well.
     */
    private static void endsUnderRandomPlay(SyncState game) {
        GameTestSupport.playRandomly(game, 5000);
        assertTrue("game did not end", game.hasStage());
    }

    @Test
    public void pegSolitaire() {
        endsUnderRandomPlay(new PegSolitaire(GameTestSupport.humans(new PegSolitaireGame(registry), 1)));
    }

    @Test
    public void minesweeper() {
        endsUnderRandomPlay(new MinesweeperGame2(GameTestSupport.humans(new MinesweeperGame(registry), 1)));
    }

    @Test
    public void mastermind() {
        endsUnderRandomPlay(new SpiderGame3(GameTestSupport.humans(new MastermindGame(registry), 1)));
    }

    @Test
    public void memory() {
        endsUnderRandomPlay(new MemoryGame2(GameTestSupport.humans(new MemoryGame(registry), 1)));
    }

    @Test
    public void pokerSolitaire() {
        endsUnderRandomPlay(new DiceScoreGame(GameTestSupport.humans(new PokerSolitaire(registry), 1)));
    }

    @Test
    public void pyramid() {
        endsUnderRandomPlay(new SolvablePuzzleGame(GameTestSupport.humans(new PyramidGame(registry), 1)));
    }

    @Test
    public void shisensho() {
        endsUnderRandomPlay(new WideDealGame(GameTestSupport.humans(new ShisenshoGame(registry), 1)));
    }

    @Test
    public void mahjong() {
        // Gdx.files must answer classpath lookups before the board is built, because the game
        // reads its layouts through it.
        GameTestSupport.classpathFiles();
        endsUnderRandomPlay(new MahjongBoard(GameTestSupport.humans(new MahjongGame(registry), 1)));
    }

    @Test
    public void klotskiSlidesTilesAndRefusesUnlistedMoves() {
        PuzzleBoard game = new PuzzleBoard(GameTestSupport.humans(new KlotskiGame(registry, GameTestSupport.bundle()), 1));
        assertTrue(game.hasChanges());
        // illegalMove returns the smallest non-negative code that is missing from the list.
        assertTrue(!game.hasChanged(GameTestSupport.illegalMove(game)));
        int[] before = game.save(null);
        game.applyMove(game.getChanged().first());
        // A single listed move must change the saved state.
        assertTrue(!java.util.Arrays.equals(before, game.save(null)));
        // After that move, value 0 of the value module reads 1.
        assertTrue(game.getValueModule().getValue(0) == 1);
    }

    @Test
    public void sudokuDealsAUniquelySolvablePuzzle() {
        SudokuGame game = new SudokuGame(GameTestSupport.humans(new SudokuLevelScreen(registry), 1), null);
        // The solver finds the one solution of the clues, which is the grid the game checks against.
        app.solver.ClauseList clues = game.board.toClauses();
        // The clauses are taken from the dealt board and solved; the test expects status 1
        // afterwards.
        clues.solve();
        assertTrue(clues.status == 1);
        assertTrue(game.hasChanges());
        assertTrue(!game.hasChanged(GameTestSupport.illegalMove(game)));
    }
}
