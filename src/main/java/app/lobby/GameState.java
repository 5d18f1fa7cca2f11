/*
 * Snapshot of a SyncState: its saved bits, its spec, and the hash of those bits as the target
 * state. current starts at 0 and is left public to change.
 */
package app.lobby;

public final class GameState {
    public int current;
    public final app.game.GameSetup network;
    public final int[] stateBits;
    public final int targetState;

    public GameState(app.game.SyncState sync) {
        int[] state2 = sync.save(null);

        stateBits = state2;
        network = sync.spec;
        targetState = sync.hash(getStateBits());
    }

    public int[] getStateBits() {
        return stateBits;
    }

    @Override
    public String toString() {
        return "GameState [state:" + Integer.toHexString(current) + " -> " + Integer.toHexString(targetState) + "]";
    }
}
