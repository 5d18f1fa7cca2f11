package app.game;

/**
 * Defines the contract for a component of the internal game state.
 * <p>
 * A module writes its part of the state to a flat integer array
 * and restores it back from one.
 */
public interface SyncModule {

    /**
     * Writes getStateSize() ints starting at offset.
     */
    void writeState(int offset, int[] record);

    /**
     * Must equal the ints written and read, or later modules' offsets shift.
     */
    int getStateSize();

    /**
     * Reads the block that writeState produced at the same offset.
     */
    void readState(int offset, int[] record);

    /**
     * Turned off for the duration of a SyncState batch.
     */
    void setEnabled(boolean enabled);
}
