/*
 * Picks a random move for its player. It returns -1 when that player is not to move or no moves
 * exist. Otherwise compute copies the current moves into a reused buffer, shuffles them, and lets
 * ScoreComparator choose one, with rankMove scoring each move by VariantBoard.distanceGain.
 */
package app.games;

import ai.RandomAi;
import com.badlogic.gdx.utils.IntArray;

public final class HintSource extends RandomAi implements MoveRanker {
    public final ScoreComparator randomizer;
    public final IntArray shuffleBuffer;

    public HintSource(VariantBoard game, int playerIndex) {
        super(playerIndex, game, 1);
        shuffleBuffer = new IntArray();
        randomizer = new ScoreComparator(this, 0);
    }

    @Override
    public final int compute(int budget) {
        VariantBoard game = (VariantBoard) this.game;
        if ((game.activeMask & mask) == 0) return -1;
        if (!game.hasChanges()) return -1;
        IntArray move = shuffleBuffer;
        move.clear();
        game.flush();
        move.addAll(game.changed);
        move.shuffle();
        return move.get(randomizer.select(move));
    }

    @Override
    public int rankMove(int move) {
        return ((VariantBoard) game).distanceGain(move);
    }
}
