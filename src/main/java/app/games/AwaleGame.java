/*
 * Sets up a game named "awale" that seats five AI profiles and turns an AI profile number into an
 * AI instance. Profile 0 gets a random AI, profiles 1 to 4 get a model built from the entry at
 * index profile - 1 of two parallel tables, and any other profile throws.
 */
package app.games;

import ai.BitMaskBase;
import ai.RandomAi;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

public final class AwaleGame extends Game {
    public final int[] captureThresholds;
    public final int[] rewards;

    public AwaleGame(PlayerRegistry players, I18NBundle local){
        super(players, "awale", 20, 0, 5, 4, 30, 0, 2);
        for (int i = 0; i < 5; i++) {
            addPlayer(players.findProfile(PlayerRegistry.aiIds[i]));
        }
        // Both tables are indexed by profile - 1, so profile 3 uses threshold 5 together with
        // reward 900.
        captureThresholds = new int []{1, 3, 5, 30, 80};
        rewards = new int []{500, 700, 900, 1100, 1300};
    }

    @Override
    public final BitMaskBase createAiAction(int profile, SyncState logic, int player) {
        if (profile == 0) return new RandomAi(player,  (CrapetteGame3) logic, 1);
        switch (profile){
            case 1:case 2: case 3: case 4:
            return new YahtzeeModel(  (CrapetteGame3) logic, player, captureThresholds[profile-1], rewards[profile-1]);
            default: throw new GdxRuntimeException("Unsupported AI profile");
        }
    }
}
