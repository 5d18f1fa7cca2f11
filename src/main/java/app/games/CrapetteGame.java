/*
 * Registers a card game that seats one fixed AI opponent. The constructor looks up that opponent's
 * profile by a fixed UUID. When the registry has no such profile, it creates one, registers it,
 * and names it from the bundle using the UUID string as the key. It then seats the opponent and
 * adds the game's icon. createAiAction wraps the given state, which must be a CrapetteGame2, in a
 * CrapetteMove for the given player.
 */
package app.games;

import com.badlogic.gdx.utils.I18NBundle;

import java.util.UUID;

import ai.BitMaskBase;
import app.game.Game;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.PlayerType;
import app.game.SyncState;
import icons.GameIcon;
import util.Random2;

public final class CrapetteGame extends Game {
    public final GameIcon icon = new GameIcon("lb.crapette",
            "icon-crapette", Random2.between(1, Integer.MAX_VALUE));

    public CrapetteGame(PlayerRegistry players, I18NBundle local) {
        super(players, "crapette", 52, 3, 3, 5,
                15, 0, 2);

        open = false;
        final UUID id = UUID.fromString("e71fd4e3-2578-4c8d-b723-7ec405738103");
        // Reusing a stored profile keeps the registry at one entry for this UUID however many
        // games are constructed.
        PlayerProfile NOT_NULL = players.findProfile(id);
        if (NOT_NULL == null) {
            NOT_NULL = new PlayerProfile(id);
            NOT_NULL.type = PlayerType.Ai;
            NOT_NULL.skinPath = "skin/player-ai-3";
            NOT_NULL.name = local.get(id.toString());
            players.addProfile(NOT_NULL);
        }
        addPlayer(NOT_NULL);
        addPiece(icon);
    }

    @Override
    public BitMaskBase createAiAction(int variant, SyncState state, int player) {

        // state must be a CrapetteGame2, or the cast throws.
        return new CrapetteMove((CrapetteGame2) state, player);

    }
}
