/*
 * Registers the snakes.n.ladders game with one AI player built from a fixed profile, and adds a
 * board option from 0 to 3.
 */
package app.games;

import app.game.Game;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.PlayerType;
import app.game.SyncState;
import ai.BitMaskBase;
import ai.RandomAi;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.UUID;

public final class SnakesAndLaddersGame extends Game {

    public SnakesAndLaddersGame(PlayerRegistry registry, I18NBundle bundle) {
        super(registry, "snakes.n.ladders", 20, 5, 0, 4,
                10, 0, 2, 3, 4, 5, 6);
        UUID uuid = UUID.fromString("2b6dbbd4-346f-4834-be40-15d9eddd5cdf");
        PlayerProfile profile = registry.findProfile(uuid);
        // The profile is created only when the registry lacks it, named from the bundle by its
        // UUID text and added, so later constructions reuse it.
        if(profile == null){
            profile = new PlayerProfile(uuid);
            profile.type = PlayerType.Ai;
            profile.skinPath = "skin/player-ai-2";
            profile.name = bundle.get(uuid.toString());
            registry.addProfile(profile);
        }
        addPlayer(profile);
        addValuesConstraint("board", 0, 1, 2, 3);
    }

    @Override
    public final BitMaskBase createAiAction(int id, SyncState state, int seat) {
        // Only id 0 is supported, and the state must be a PyramidGame3; any other id throws
        // GdxRuntimeException.
        if(id == 0){
            return new RandomAi(seat, (PyramidGame3) state, 1);
        }throw new GdxRuntimeException("Invalid Ai Id requested");
    }
}
