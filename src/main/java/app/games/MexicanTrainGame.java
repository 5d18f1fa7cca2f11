/*
 * Sets up a game seated with the first three AI profiles listed in PlayerRegistry.aiIds and
 * provides a move score for the selector AI. createAiAction maps variant 0 to a RandomAi, 1 to a
 * MoveSelector and 2 to a MonteCarloAi, each over the state cast to PuzzleGame. Any other variant
 * throws.
 */
package app.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import ai.BitMaskBase;
import ai.RandomAi;
import app.game.CellUtil;
import app.game.Game;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.SyncState;

public final class MexicanTrainGame extends Game {
    public MexicanTrainGame(PlayerRegistry players) {
        super(players, "mexican.train", 15, 5, 3, 3, 15, 0,
        2, 3, 4, 5, 6);

        for (int i = 0; i < 3; i++) {
            PlayerProfile profile = players.findProfile(PlayerRegistry.aiIds[i]);
            addPlayer(profile);
        }
        open = false;
    }

    /**
     * Only accepted card moves whose target is a tile value score; every other move scores 0. The
     * base score is (second half of the pawn value + its low nibble) × 16, plus random noise from
     * MathUtils.random(16). Example: low nibble 3 and second half 5 give 128 plus noise. A target
     * equal to hand + 10 adds 0x1000, which outweighs any base score, and a target equal to the
     * player count + 10 adds 0x40.
     */
    public static int scoreMove(MexicanTrainGame g, PuzzleGame d, int hand, int node) {
        int score = 0;
        if (d.cardMoves.accepts(node) && PuzzleGame.isTileValue(d.cardMoves.getTarget(node))) {
            int subtraction = d.cardMoves.getPawn(node).value & 0xF;
            int addition = ((CellUtil.secondHalf(d.cardMoves.getPawn(node).value)) + (subtraction)) * 0x10;
            score = addition + MathUtils.random(0x10);
            if (d.cardMoves.getTarget(node) == hand + 10)
                score += 0x1000;
            if (d.cardMoves.getTarget(node) == d.setup.players.size + 10)
                score += 0x40;
        }

        return score;
    }

    @Override
    public BitMaskBase createAiAction(int variant, SyncState state, final int player) {
        switch (variant) {
            case 0:
                return new RandomAi(player, (PuzzleGame) state, 1);
            case 1:
                return new MoveSelector(this, (PuzzleGame) state, player);
            case 2:
                return new MonteCarloAi((PuzzleGame) state, player);
        }
        throw new GdxRuntimeException("Unsupported AI profile");
    }
}
