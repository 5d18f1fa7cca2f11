/*
 * Pooled pair of a score, from the side to move's point of view, and the move leading to it.
 */
package search.core;

public final class SearchResult {
    public int score;
    public int move;
}
