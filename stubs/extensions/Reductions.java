// Stands for the missing vendored chess engine: search extensions.
package extensions;

import position.Board;
import position.Move;

public final class Reductions {
    private Reductions() {
    }

    /** Plies to search a move deeper: one for a move that gives check. */
    public static int extension(Board board, Move move, boolean givesCheck) {
        return givesCheck ? 1 : 0;
    }
}
