/*
 * IntSetting backed by a game variable named by key. Writes always go through setVariable. Reads
 * use lookupVariable when no slot is given, and otherwise the state's integer for that slot.
 */
package org.welvidex.fpack.widgets;

import app.game.Game;

public final class GamePreferenceInt implements IntSetting {

    public final Game game;
    public final String key;
    public final Integer slot;

    public GamePreferenceInt(final Game game, final String key) {
        this(game, key, null);
    }

    public GamePreferenceInt(final Game game, final String key, final Integer slot) {
        super();
        this.game = game;
        this.key = key;
        this.slot = slot;
    }

    public void setValue(int value) {
        this.game.setVariable(value, this.key);
    }

    public int get() {
        int variable;
        // A null slot, which the two-argument constructor passes, selects the plain lookup.
        if (slot == null) {
            variable = this.game.lookupVariable(this.key);
        } else {
            variable = this.game.ensureState().getInteger(slot, this.key);
        }
        return variable;
    }
}
