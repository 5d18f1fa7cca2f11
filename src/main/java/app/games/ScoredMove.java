/*
 * Pairs a move index with a float score. compareTo orders higher scores first, and toString prints
 * both.
 */
package app.games;

public final class ScoredMove implements Comparable {
    public int index;
    public float score;

    @Override
    public final int compareTo(Object o) {
        return (int) Math.signum(((ScoredMove) o).score - this.score);
    }

    @Override
    public final String toString() {
        return String.format("Entry [%d ; %f]", index, score);
    }
}
