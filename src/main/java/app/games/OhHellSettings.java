/*
 * Registers the oh.hell game with its variant, scoring and single-card-visibility options and five
 * AI players, and maps an AI id to a player instance.
 */
package app.games;

import ai.BitMaskBase;
import ai.RandomAi;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class OhHellSettings extends Game {
    public final int[] targetScores = {500, 700, 900, 1100, 1300};

    public OhHellSettings(PlayerRegistry profiles) {
        super(profiles, "oh.hell", 24, 2, 4, 7, 30, 0, 2, 3, 4, 5, 6);
        this.addValuesConstraint("variant", 0, 1);
        this.addValuesConstraint("scoring", 0, 1, 2);
        this.addFlagConstraint("single.card.visible", true);

        // PlayerRegistry.aiIds must hold at least five ids.
        for (int i = 0; i < 5; ++i) {
            this.addPlayer(profiles.findProfile(PlayerRegistry.aiIds[i]));
        }

    }

    @Override
    public final BitMaskBase createAiAction(int aiId, SyncState game, int player) {
        switch (aiId) {
            case 0:
                return new RandomAi(player, null, 1);
            case 1:
            case 2:
            case 3:
            case 4:
                // targetScores is indexed by aiId-1: id 1 gives 500, and id 4 gives 1100.
                int targetScore = this.targetScores[aiId - 1];
                // These profiles always fail with a NullPointerException.
                throw null;
            // Any id outside 0 to 4 throws GdxRuntimeException.
            default:
                throw new GdxRuntimeException("Unsupported AI profile");
        }
    }
}
