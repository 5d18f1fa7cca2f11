// Stands for the missing vendored chess engine: knight target squares.
package squares;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The squares a knight reaches from each square. */
public final class KnightTargets {
    public static final Map<Square, List<Square>> bySquare = new HashMap<>();

    static {
        int[] df = {1,2,2,1,-1,-2,-2,-1}, dr = {2,1,-1,-2,-2,-1,1,2};
        for (Square sq : Square.all) {
            List<Square> targets = new ArrayList<>(8);
            for (int i = 0; i < df.length; i++) {
                int f = sq.file.index + df[i], r = sq.rank.index + dr[i];
                if (f >= 0 && f < 8 && r >= 0 && r < 8) targets.add(Square.of(File2.ALL[f], Rank.ALL[r]));
            }
            bySquare.put(sq, targets);
        }
    }

    private KnightTargets() {
    }
}
