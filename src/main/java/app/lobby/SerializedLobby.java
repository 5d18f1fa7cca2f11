package app.lobby;

import org.welvidex.bgl.ui.widgets.DiceRollerWidget;

public final class SerializedLobby {
    public final byte[] data;

    public SerializedLobby(DiceRollerWidget state) {
        // The buffer takes 97 bytes per die plus 20, so 5 dice give 505 bytes.
        this.data = new byte[(state.dice.size * 97) + 20];
        state.saveState(this.data);
    }
}
