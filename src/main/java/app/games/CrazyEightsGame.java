/*
 * Sets up the crazy.eights game: the constructor passes fixed numeric settings to Game, registers
 * nine named boolean flag constraints and seats two built-in AI profiles. createAiAction then
 * picks the move chooser for an AI seat by its difficulty.
 */
package app.games;

import ai.BitMaskBase;
import ai.RandomAi;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.UUID;

public final class CrazyEightsGame extends Game {

    public CrazyEightsGame(PlayerRegistry reg) {
        super(reg, "crazy.eights", 24, 4, 2, 5, 15, 0, 2, 3, 4, 5, 6);
        this.addFlagConstraint("jack.reverse", true);
        this.addFlagConstraint("jack.skip", false);
        this.addFlagConstraint("seven.skip", true);
        this.addFlagConstraint("king.replay", false);
        this.addFlagConstraint("ten.replay", true);
        this.addFlagConstraint("draw.once", true);
        this.addFlagConstraint("two.attack", true);
        this.addFlagConstraint("ace.attack", false);
        this.addFlagConstraint("single.waste", false);
        // Entries 1 and 3 of the shared AI id array are looked up in the registry and added as the
        // two default players, in that order.
        UUID[] aiProfiles = PlayerRegistry.aiIds;
        this.addPlayer(reg.findProfile(aiProfiles[1]));
        this.addPlayer(reg.findProfile(aiProfiles[3]));
    }

    @Override
    public final BitMaskBase createAiAction(int difficulty, SyncState state, int player) {
        // Difficulty 0 gives RandomAi, 1 gives WeightedMovePlayer and any other value throws; both
        // casts need state to be a CardAttackPlayer, or a ClassCastException is thrown.
        switch (difficulty) {
            case 0:
                return new RandomAi(player, (CardAttackPlayer) state, 1);
            case 1:
                return new WeightedMovePlayer((CardAttackPlayer) state, player);
            default:
                throw new GdxRuntimeException("Unsupported AI profile");
        }
    }
}
