/*
 * Sets up a card level registered under "animal.war" with fixed turn, card and timing numbers
 * passed to Game. The constructor limits the "n.cards" option to a fixed set of values, turns off
 * undo and hints, and adds one AI opponent whose profile is kept in the shared PlayerRegistry.
 * createAiAction later builds that opponent as a TimedAiPlayer over the current state.
 */
package app.games;

import ai.BitMaskBase;
import app.game.Game;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.PlayerType;
import app.game.SyncState;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.UUID;

public final class AnimalWarLevel extends Game {
    private static final int TURNS = 10;
    private static final int CARDS = 5;
    private static final int CARDS_MIN = 4;
    private static final int CARDS_MAX = 8;
    private static final int DURATION = 3;
    private static final int CHANCE = 10;

    public AnimalWarLevel(PlayerRegistry registry, I18NBundle bundle) {
        super(
                registry,
                "animal.war",
                TURNS,
                CARDS,
                0,
                DURATION,
                CHANCE,
                0,
                2,
                DURATION, 4);

        // The option gets the values 4, 5, 6, 7 and 8, taken from CARDS_MIN, CARDS, CARDS+1,
        // CARDS_MAX-1 and CARDS_MAX.
        addValuesConstraint(
                "n.cards",
                CARDS_MIN,
                CARDS,
                CARDS + 1,
                CARDS_MAX - 1,
                CARDS_MAX);

        allowUndo = false;
        allowHints = false;

        UUID aiUUID;
        PlayerProfile ai;

        // A fixed UUID lets every construction find the same profile. The profile is created and
        // registered only when the registry lacks it, and its display name is read from the bundle
        // under the UUID string.
        aiUUID = UUID.fromString("d08eb667-c762-4fb3-b7a1-93ffe0aa7007");
        ai = registry.findProfile(aiUUID);
        if (ai == null) {
            ai = new PlayerProfile(aiUUID);
            ai.type = PlayerType.Ai;
            ai.skinPath = "skin/player-ai-2";
            ai.name = bundle.get(aiUUID.toString());
            registry.addProfile(ai);
        }

        addPlayer(ai);
    }

    @Override
    public final BitMaskBase createAiAction(int aiId, SyncState state, int player) {
        // Only AI id 0 exists.
        if (aiId != 0) {
            throw new GdxRuntimeException("Invalid Ai Id requested");
        }

        // The cast throws ClassCastException unless state is a SolitaireGame.
        return new TimedAiPlayer((SolitaireGame) state, player);
    }
}
