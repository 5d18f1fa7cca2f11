/*
 * Wraps one GameSetup in a final field.
 */
package app.lobby;

import app.game.GameSetup;

public final class StateHolder {
    public final GameSetup state;

    public StateHolder(GameSetup state) {
        this.state = state;
    }
}
