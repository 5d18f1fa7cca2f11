package app.games;

import ai.RandomAi;
import com.badlogic.gdx.utils.IntArray;

/**
 * Mexican train computer player: tries each open move followed by random playouts to the end of the deal, and
 * keeps the move whose playouts leave the fewest points in its hand.
 */
public final class MonteCarloAi extends RandomAi {
    public static final int PLAYOUTS = 8;
    public static final int MAX_STEPS = 300;

    public final IntArray candidates = new IntArray();
    public int[] saved;

    public MonteCarloAi(PuzzleGame game, int seat) {
        super(seat, game, 1);
    }

    @Override
    public int compute(int budget) {
        PuzzleGame g = (PuzzleGame) game;
        if ((g.activeMask & mask) == 0 || !g.hasChanges()) return -1;
        IntArray moves = candidates;
        moves.clear();
        moves.addAll(g.getChanged());
        if (moves.size == 1) return moves.first();
        int best = moves.first();
        int bestCost = Integer.MAX_VALUE;
        // The playouts run on the live game inside one batch and the position is loaded back after each.
        g.beginBatch();
        saved = g.save(saved);
        for (int i = 0; i < moves.size; i++) {
            int move = moves.get(i), cost = 0;
            for (int k = 0; k < PLAYOUTS; k++) {
                g.applyMove(move);
                cost += playout(g);
                g.load(saved, false, true, true);
            }
            if (cost < bestCost) {
                bestCost = cost;
                best = move;
            }
        }
        g.endBatch();
        return best;
    }

    /** Random moves until the deal is over; returns the points left in this seat's hand. */
    public int playout(PuzzleGame g) {
        for (int step = 0; step < MAX_STEPS && !g.hasStage(); step++) {
            IntArray open = g.getChanged();
            if (open.size == 0) break;
            int move = open.random();
            // The end of the deal scores the hands as they stand.
            if (move == g.endGame) break;
            g.applyMove(move);
        }
        return g.computeScores()[shift];
    }
}
