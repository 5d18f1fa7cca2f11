// Stands for the missing vendored chess engine: transposition table entries.
package tables;

import position.Move;

/** A searched position: type 1 lower bound, 2 upper bound, 3 exact score. */
public final class SearchEntry {
    public final long key;
    public final int type, score, depth;
    public final Move move;

    public SearchEntry(long key, int type, int score, int depth, Move move) {
        this.key = key;
        this.type = type;
        this.score = score;
        this.depth = depth;
        this.move = move;
    }
}
