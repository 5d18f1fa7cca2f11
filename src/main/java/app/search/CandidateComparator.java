/*
 * Sorts moves so that promotions come first, then captures, then all other moves, by scoring each
 * move from a static piece-rank table. The score gives promotions a large bonus. Captures score
 * higher for a more valuable victim and a cheaper attacker, and compare orders moves by descending
 * score.
 */
package app.search;

import pieces.Bishop;
import pieces.Queen;
import pieces.King;
import pieces.Knight;
import pieces.Rook;
import pieces.Pawn;
import pieces.Piece;

import position.Board;
import position.Move;

import java.util.Comparator;
import java.util.HashMap;

/** Compares two candidate moves by their score, higher scores first. */
public final class CandidateComparator implements Comparator {
  
  public static final HashMap RANK_BY_TYPE = new HashMap();
  
  public final Board scoreConfig;
  
  static  {
    
    RANK_BY_TYPE.put(King.class, 6);
    RANK_BY_TYPE.put(Queen.class, 5);
    RANK_BY_TYPE.put(Rook.class, 4);
    RANK_BY_TYPE.put(Bishop.class, 3);
    RANK_BY_TYPE.put(Knight.class, 2);
    RANK_BY_TYPE.put(Pawn.class, 1);
  }

  public CandidateComparator(Board board) {
    scoreConfig = board;
  }

  public static int score(Board board, Move mv) {
    HashMap typeRanks = RANK_BY_TYPE;
    int val = 0;
    final Piece target = mv.promotion;
    if (target != null) {
      // A promotion adds at least 10001, above any capture-only score (at most 6*10 + 1000 - 1 =
      // 1059), so promotions always sort first.
      val += 10_000 + (int) typeRanks.get(target.getClass());
    }
    final Piece captured = mv.captured;
    if (captured != null) {
      final Integer capturedRank = (int) typeRanks.get(captured.getClass());
      // The mover is looked up on the board at the from square, so the board must show the
      // position before the move.
      final Piece mover = board.pieceAt(mv.from);
      // Example: pawn takes queen gives 5*10 + 1000 - 1 = 1049, and queen takes queen gives 1045,
      // so the cheaper attacker wins ties in victim.
      val += capturedRank * 10 + 1_000 - (int) typeRanks.get(mover.getClass());
    }
    return val;
  }

  @Override
  public int compare(Object o1, Object o2) {
    final Move c1 = (Move) o1, c2 = (Move) o2;
    final Board c = this.scoreConfig;
    final int score1 = score(c, c1);
    final int score2 = score(c, c2);
    // A higher score returns -1 so that ascending sorts place it first.
    return score1 > score2 ? -1 : (score1 < score2 ? 1 : 0);
  }
}
