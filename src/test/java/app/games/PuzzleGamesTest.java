package app.games;

import static org.junit.Assert.assertTrue;

import app.game.PlayerRegistry;
import app.game.SyncState;
import org.junit.Test;

/** One-player games played with random legal moves until the game reports its end. */
public class PuzzleGamesTest {
    private final PlayerRegistry registry = GameTestSupport.registry();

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
        GameTestSupport.classpathFiles();
        endsUnderRandomPlay(new MahjongBoard(GameTestSupport.humans(new MahjongGame(registry), 1)));
    }
}
