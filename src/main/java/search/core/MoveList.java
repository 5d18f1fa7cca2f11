/*
 * Pooled list of the moves at one search node, where index is the move being tried and refCount
 * counts moves not yet consumed; release returns it to the engine's pool.
 */
package search.core;

import com.badlogic.gdx.utils.IntArray;

public final class MoveList {
    public final SearchEngine engine;
    public final IntArray moves;
    public int[] savedState;
    public int index;
    public int refCount;

    public MoveList(SearchEngine searchEngine) {
        engine = searchEngine;
        moves = new IntArray();
    }

    public void release() {
        // Subtracts the moves never tried, so a cutoff still brings the count to zero.
        refCount -= moves.size - index;
        if (refCount == 0) {
            engine.nodePool.free(this);
        }
    }

    @Override
    public String toString() {
        return engine.formatMove(engine.generator, moves.get(index));
    }
}
