/*
 * Exercises StateStack against a TicTacToeBoard built from a GameSetup with random players. setup
 * writes an empty strings.properties file into a temporary directory so PlayerRegistry gets a real
 * I18NBundle. One test round-trips the stack through toBytes and restore, reading the last saved
 * state through StateBuffer. The other performs undo by hand and checks that recording a new move
 * trims the buffer.
 */
package history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.game.Game;
import app.game.GameSetup;
import app.game.PlayerRegistry;
import app.games.TicTacToeBoard;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import state.StateBuffer;

/** The play screen's undo history and autosave, on a real tic-tac-toe game. */
public class StateStackTest {

    private static GameSetup setup() throws Exception {
        File dir = Files.createTempDirectory("bundle").toFile();
        Files.writeString(new File(dir, "strings.properties").toPath(), "");
        // With an empty bundle, this setting lets lookups of absent keys return without throwing.
        I18NBundle.setExceptionOnMissingKey(false);
        PlayerRegistry registry = new PlayerRegistry(I18NBundle.createBundle(new FileHandle(new File(dir, "strings"))));
        return new Game(registry, "tictactoe", 2, 3, 3, 1, 2, 2, 2) { }.createStateWithRandomPlayers(2);
    }

    @Test
    public void autosaveResumesTheLiveGameWithItsUndoHistory() throws Exception {
        GameSetup setup = setup();
        TicTacToeBoard game = new TicTacToeBoard(setup);
        StateStack stack = new StateStack(game);
        int[] start = game.save(null);
        // record stores the state before the move, so the buffer holds the start position at entry
        // 0.
        stack.record();
        game.applyMove(game.getChanged().first());
        int[] played = game.save(null);

        // GameScreenFactory.loadSavedGame restores the last entry of the saved buffer.
        byte[] saved = stack.toBytes();
        StateBuffer read = new StateBuffer();
        read.read(saved);
        assertArrayEquals(played, read.last(null));

        TicTacToeBoard resumed = new TicTacToeBoard(setup);
        resumed.load(read.last(null), false, true, true);
        StateStack history = new StateStack(resumed);
        // Restored history has index 1 with the start position at entry 0, so one undo leads back
        // to the opening board.
        history.restore(saved);
        assertEquals(1, history.index);
        assertArrayEquals(start, history.buffer.get(history.index - 1, null));
    }

    @Test
    public void aMovePlayedAfterUndoDropsTheRedoStates() throws Exception {
        TicTacToeBoard game = new TicTacToeBoard(setup());
        StateStack stack = new StateStack(game);
        // Two rounds of record-then-move leave two recorded states in the buffer.
        for (int i = 0; i < 2; i++) {
            stack.record();
            game.applyMove(game.getChanged().first());
        }
        assertEquals(2, stack.buffer.size());
        // Two undo steps as RepeatStepAction takes them: the live game is stored first.
        stack.buffer.push(game.save(null));
        stack.index = 0;
        game.load(stack.buffer.get(stack.index, null), true, true, true);

        // Recording at index 0 discards the entries above it before storing, leaving one entry
        // with index at the end, so no redo state remains.
        stack.record();
        game.applyMove(game.getChanged().first());
        assertEquals(1, stack.buffer.size());
        assertEquals(stack.buffer.size(), stack.index);
    }
}
