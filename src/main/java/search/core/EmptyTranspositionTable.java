package search.core;

/**
 * A table that stores nothing, for searches run without the memory for a BucketTranspositionTable.
 */
public final class EmptyTranspositionTable implements TranspositionTable {

    @Override
    public boolean probe(long key, MoveList moves) {
        return false;
    }

    @Override
    public void store(long key, int depth, int bound, int value, int move) {
    }

    @Override
    public void advanceGeneration() {
    }

    @Override
    public int getMove() {
        return Searcher.NO_MOVE;
    }

    @Override
    public int getValue() {
        return 0;
    }

    @Override
    public int getBound() {
        return Searcher.NODE_EXACT;
    }

    @Override
    public int getDepth() {
        return 0;
    }
}
