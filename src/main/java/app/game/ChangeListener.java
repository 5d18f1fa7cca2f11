/*
 * Callback interface that SlotGroup calls with a slot index after a slot's value is set, added to
 * or read back, while its notifying flag is on.
 */
package app.game;

public interface ChangeListener {
    /**
     * After a readState, this fires once for every slot, whether or not its value changed.
     */
    void onChange(int player);
}
