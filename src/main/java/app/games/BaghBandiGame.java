/*
 * Registers the bagh.bandi game with five preset AI players and a variant option of 0 or 1, and
 * builds AI actors by type. Type 0 is random; types 1 to 4 run a heuristic search.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import ai.BitMaskBase;
import ai.RandomAi;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class BaghBandiGame extends Game {

    public final int[] moveLimits = new int[]{1, 3, 5, 6, 8},
            profileScores = new int[]{500, 700, 900, 1100, 1300};

    public BaghBandiGame(PlayerRegistry registry) {
        super(registry, "bagh.bandi", 5, 0, 5, 3, 1, 2, 2);
        addValuesConstraint("variant", 0, 1);
        for (int i = 0; i < 5; i++) addPlayer(registry.findProfile(PlayerRegistry.aiIds[i]));
    }


    @Override
    public final BitMaskBase createAiAction(int type, SyncState state, int player) {
        if (type == 0) return new RandomAi(player, (YahtzeeState) state, 1);
        if (type == 1 || type == 2 || type == 3 || type == 4) {
            // Type 3 reads index 2, giving move limit 5 and score 900; any other type throws.
            int p = type - 1;
            return new HeuristicSearch((YahtzeeState) state, player, moveLimits[p], profileScores[p]);
        }
        throw new GdxRuntimeException("Unsupported AI profile");
    }

}
