package app.games;

/**
 * A computer player that rates moves, higher first, for its ScoreComparator.
 */
public interface MoveRanker {
    int rankMove(int move);
}
