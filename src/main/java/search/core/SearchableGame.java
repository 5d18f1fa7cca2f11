/*
 * Hooks the Searcher calls on the game: position hash, move ordering and end-of-node notice.
 */
package search.core;

public
interface SearchableGame {

    long getHashKey();

    MoveList promoteMove(MoveList moves, int bestMove);

    void onSearchEnd();
}
