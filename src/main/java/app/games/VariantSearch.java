/*
 * AI for the domino game that rates each current move with scoreVariant and returns the move at
 * the index the comparator picks. It acts only when its mask is active and the game has changes,
 * refilling its reused stamps array with the game's moves on each call. Pieces that cannot move
 * rate 0. Others rate 16 per rank point plus random noise. Variant 2 adds 32 for each point this
 * player would gain, measured by applying the move between a save and a load.
 */
package app.games;

import ai.RandomAi;
import app.game.CellUtil;
import app.game.SlotGroup;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;

public final class VariantSearch extends RandomAi implements MoveRanker {
    public int[] prep;
    public final IntArray stamps;
    public final ScoreComparator picker;

    public VariantSearch(DominoGame game, int player) {
        super(player, game, 1);
        this.prep = null;
        this.stamps = new IntArray();
        this.picker = new ScoreComparator(this, 3);
    }

    @Override
    public int compute(int unused) {
        final DominoGame game = (DominoGame) this.game;
        if ((game.activeMask & mask) == 0 || !game.hasChanges()) return -1;

        IntArray moves = this.stamps;
        moves.clear();
        game.updateMoves();
        moves.addAll(game.moves);
        final int index = picker.indexOfMin(moves);

        return moves.get(index);
    }

    public static int scoreVariant(VariantSearch self, int code) {
        final DominoGame s = (DominoGame) self.game;
        if (!s.helper.isMovable(code)) return 0;
        int score = 0;
        final int variant = s.spec.options.getInteger(1, "variant");
        final int base = CellUtil.baseOf(s.helper.movedPiece(code).value);
        // rank is the low four bits of the moved piece's value plus its base; low bits 5 with base
        // 7 give 12, worth 192 points.
        final int rank = (s.helper.movedPiece(code).value & 0xF) + base;

        score += 16 * rank;
        // MathUtils.random(16) adds 0 to 16 inclusive, so equal ranks are ordered at random.
        score += MathUtils.random(16);
        if (variant == 2) {
            //apply the move on a saved state and measure the score gain
            final SlotGroup values = s.getValueModule();
            final int shift = self.shift;
            final int scored = values.getValue(shift);
            // The move is applied inside a batch between save and load, and prep keeps the save
            // buffer for reuse across calls.
            s.beginBatch();
            self.prep = s.save(self.prep);
            s.applyMove(code);
            final int lead = s.getValueModule().getValue(shift) - scored;
            s.load(self.prep, false, true, true);
            s.endBatch();
            score += lead * 32;
        }
        return score;
    }

    @Override
    public int rankMove(int move) {
        return scoreVariant(this, move);
    }
}
