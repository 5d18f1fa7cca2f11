// Stands for the missing vendored chess engine: board ranks.
package squares;

/** A rank of the board. Index 0 is rank 8 and index 7 is rank 1, so White moves towards lower indexes. */
public final class Rank {
    public static final Rank RANK_8 = new Rank(0), RANK_7 = new Rank(1), RANK_6 = new Rank(2), RANK_5 = new Rank(3),
            RANK_4 = new Rank(4), RANK_3 = new Rank(5), RANK_2 = new Rank(6), RANK_1 = new Rank(7);
    /** Ranks by index, rank 8 first. */
    public static final Rank[] ALL = {RANK_8, RANK_7, RANK_6, RANK_5, RANK_4, RANK_3, RANK_2, RANK_1};

    public final int index;

    private Rank(int index) {
        this.index = index;
    }

    /** The rank one step towards rank 8, or null past it. */
    public Rank next() {
        return index > 0 ? ALL[index - 1] : null;
    }

    /** The rank one step towards rank 1, or null past it. */
    public Rank previous() {
        return index < 7 ? ALL[index + 1] : null;
    }

    @Override
    public String toString() {
        return String.valueOf(8 - index);
    }
}
