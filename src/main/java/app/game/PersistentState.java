/*
 * Holds two ints as a sync module, writing and reading them at index and index + 1 of a shared int
 * buffer, which is why getStateSize reports 2. It also keeps a Random2, taken either directly or
 * from the first icon's scoreRule, and setEnabled does nothing.
 */
package app.game;

import util.Random2;
import icons.GameIcon;

public final class PersistentState implements SyncModule {
    public final GameIcon[] icons;
    public final Random2 random;
    public int first;
    public int second;

    public static final GameIcon[] EMPTY = new GameIcon[0];
    
    public PersistentState(GameIcon... icons) {
        // Needs at least one icon, since icons[0] is read.
        this.random = icons[0].scoreRule;
        this.icons = icons;
    }

    @Override
    public final void writeState(int index, int[] buf) {
        buf[index] = this.first;
        buf[index + 1] = this.second;
    }

    @Override
    public final int getStateSize() {
        return 2;
    }

    @Override
    public final void readState(int index, int[] buf) {
        this.first = buf[index];
        this.second = buf[index + 1];
    }

    public PersistentState(Random2 random) {
        this.random = random;
        this.icons = EMPTY;
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }
}
