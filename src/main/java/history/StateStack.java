package history;

import app.game.SyncState;
import state.StateBuffer;

/**
 * Undo and redo history of the game on the play screen. buffer holds the states before each
 * played move; index is the position of the shown state in it, and equals buffer.size() while the
 * live game is newer than every stored state. current is the state array last read or saved.
 */
public final class StateStack {
    public final SyncState game;
    public final StateBuffer buffer = new StateBuffer();
    public int[] current;
    public int index;

    public StateStack(SyncState game) {
        this.game = game;
    }

    /**
     * Stores the live state before a move is played; the redo states past index are dropped.
     */
    public void record() {
        current = game.save(current);
        buffer.trim(index);
        buffer.push(current);
        index = buffer.size();
    }

    /**
     * The stored states up to index, then the live state, as bytes for StateBuffer.read: the last
     * entry is the game to restore.
     */
    public byte[] toBytes() {
        StateBuffer out = new StateBuffer();
        for (int i = 0, n = Math.min(index, buffer.size()); i < n; i++) {
            out.entries.add(buffer.entries.get(i));
        }
        out.push(game.save(null));
        return out.write();
    }

    /**
     * Takes the history written by toBytes; the live game is its last entry.
     */
    public void restore(byte[] data) {
        buffer.read(data);
        current = buffer.last(current);
        index = buffer.size() - 1;
    }
}
