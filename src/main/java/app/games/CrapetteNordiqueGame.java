/*
 * Declares the Crapette Nordique game entry: a leaderboard icon, a built-in AI opponent profile
 * and the factory that builds its AI.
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
import icons.GameIcon;
import util.Random2;

import java.util.UUID;

public final class CrapetteNordiqueGame extends Game {
    /**
     * The icon number is drawn with Random2.between(1, Integer.MAX_VALUE) each time this game
     * object is built.
     */
    public final GameIcon leaderboard = new GameIcon("lb.crapette.nordique", "icon-crapette-nordique",
            Random2.between(1, Integer.MAX_VALUE));

    public CrapetteNordiqueGame(PlayerRegistry players, I18NBundle bundle) {
        super(players, "crapette.nordique", 52, 3, 3, 5, 15, 0, 2, 3, 4, 5, 6);
        UUID id = UUID.fromString("e71fd4e3-2578-4c8d-b723-7ec405738103");
        PlayerProfile player = players.findProfile(id);
        // The AI profile with this fixed id is created on first use, with AI type, a skin and a
        // name looked up in the bundle under the id string; later builds reuse it from the
        // registry.
        if (player == null) {
            player = new PlayerProfile(id);
            player.type = PlayerType.Ai;
            player.skinPath = "skin/player-ai-3";
            player.name = bundle.get(id.toString());
            players.addProfile(player);
        }
        addPlayer(player);
        addPiece(leaderboard);
    }

    @Override
    public final BitMaskBase createAiAction(int aiId, SyncState logic, int player) {
        // Only AI id 0 exists, and logic must be a KingPileLogic or the cast fails.
        if (aiId != 0) {
            throw new GdxRuntimeException("Invalid Ai Id requested");
        }
        return new CrapetteNordiqueAi((KingPileLogic) logic, player);
    }
}
