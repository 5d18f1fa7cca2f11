/*
 * Holds a static map from piece class to rank, King 6 down to Pawn 1, filled once when the class
 * loads.
 */
package app.search;

import pieces.Bishop;
import pieces.Queen;
import pieces.King;
import pieces.Knight;
import pieces.Rook;
import pieces.Pawn;

import java.util.HashMap;

public abstract class RankTable {

  public static final HashMap RANK_BY_TYPE = new HashMap();

  static {
    RANK_BY_TYPE.put(King.class, 6);
    RANK_BY_TYPE.put(Queen.class, 5);
    RANK_BY_TYPE.put(Rook.class, 4);
    RANK_BY_TYPE.put(Bishop.class, 3);
    RANK_BY_TYPE.put(Knight.class, 2);
    RANK_BY_TYPE.put(Pawn.class, 1);
  }
}
