// Stands for the missing vendored chess engine: board directions.
package squares;

/** A step on the board: north is towards rank 8, east towards file h. */
public abstract class Direction {
    public final int fileStep, rankStep;

    protected Direction(int fileStep, int rankStep) {
        this.fileStep = fileStep;
        this.rankStep = rankStep;
    }

    /** The square one step from sq, or null off the board. */
    public Square step(Square sq) {
        int f = sq.file.index + fileStep, r = sq.rank.index - rankStep;
        if (f < 0 || f > 7 || r < 0 || r > 7) return null;
        return Square.of(File2.ALL[f], Rank.ALL[r]);
    }

    /** Diagonal directions are the bishop's. */
    public boolean isDiagonal() {
        return fileStep != 0 && rankStep != 0;
    }
}
