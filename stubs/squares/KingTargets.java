// Stands for the missing vendored chess engine: king target squares.
package squares;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The squares a king reaches from each square. */
public final class KingTargets {
    public static final Map<Square, List<Square>> bySquare = new HashMap<>();

    static {
        int[] df = {0,1,1,1,0,-1,-1,-1}, dr = {1,1,0,-1,-1,-1,0,1};
        for (Square sq : Square.all) {
            List<Square> targets = new ArrayList<>(8);
            for (int i = 0; i < df.length; i++) {
                int f = sq.file.index + df[i], r = sq.rank.index + dr[i];
                if (f >= 0 && f < 8 && r >= 0 && r < 8) targets.add(Square.of(File2.ALL[f], Rank.ALL[r]));
            }
            bySquare.put(sq, targets);
        }
    }

    private KingTargets() {
    }
}
