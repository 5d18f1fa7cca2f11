/*
 * Sets up the backgammon game and its options: n.points may take only the listed values, and a
 * crawford flag is added. One AI profile joins at construction. createAiAction builds a
 * SearchPlayer for AI id 0 and throws GdxRuntimeException for any other id.
 */
package app.games;

import ai.BitMaskBase;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class BackgammonGame extends Game {

    public BackgammonGame(final PlayerRegistry registry) {
        super(registry, "backgammon", 20, 3, 3, 6, 15, 2, 2);
        addValuesConstraint("n.points", 1, 3, 5, 7, 11, 15);
        addFlagConstraint("crawford", true);

        // Add an AI player by default
        this.addPlayer(registry.findProfile(PlayerRegistry.aiIds[1]));
    }

    @Override
    public final BitMaskBase createAiAction(final int aiId, final SyncState state, final int player) {
        switch (aiId) {
            case 0:
                // The state is cast to MidgameSearch, so any other SyncState type fails here with
                // a ClassCastException.
                return new SearchPlayer((MidgameSearch) state, player);
            default:
                throw new GdxRuntimeException("Invalid Ai Id requested");
        }
    }
}
