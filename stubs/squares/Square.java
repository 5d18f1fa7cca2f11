// Stands for the missing vendored chess engine: the 64 squares.
package squares;

import java.util.ArrayList;
import java.util.List;

/** One of the 64 squares; there is a single instance per square. */
public final class Square {
    private static final Square[] SQUARES = new Square[64];
    /** Every square, a8 first, row by row. */
    public static final List<Square> all;

    static {
        List<Square> list = new ArrayList<>(64);
        for (int r = 0; r < 8; r++)
            for (int f = 0; f < 8; f++) {
                SQUARES[r * 8 + f] = new Square(File2.ALL[f], Rank.ALL[r]);
                list.add(SQUARES[r * 8 + f]);
            }
        all = list;
    }

    public final File2 file;
    public final Rank rank;

    private Square(File2 file, Rank rank) {
        this.file = file;
        this.rank = rank;
    }

    /** The square on file and rank, or null when either is off the board (null). */
    public static Square of(File2 file, Rank rank) {
        if (file == null || rank == null) return null;
        return SQUARES[rank.index * 8 + file.index];
    }

    /** 0 for a8 up to 63 for h1. */
    public int index() {
        return rank.index * 8 + file.index;
    }

    /** The same file on the rank seen from the other side (e2 gives e7). */
    public Square mirror() {
        return SQUARES[(7 - rank.index) * 8 + file.index];
    }

    @Override
    public String toString() {
        return file.toString() + rank;
    }
}
