/*
 * Search cache: probe loads a hit for the getters, store records a result, and advanceGeneration
 * ages entries.
 */
package search.core;

public
interface TranspositionTable {

    boolean probe(long key, MoveList moves);

    void store(long key, int depth, int bound, int value, int move);

    void advanceGeneration();

    int getMove();

    int getValue();

    int getBound();

    int getDepth();
}
