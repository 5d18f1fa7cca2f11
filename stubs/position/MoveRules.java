// Stands for the missing vendored chess engine: attack detection.
package position;

import java.util.LinkedHashSet;
import java.util.Set;

import game.model.StoneColor;
import pieces.Bishop;
import pieces.King;
import pieces.Knight;
import pieces.Pawn;
import pieces.Piece;
import pieces.Queen;
import pieces.Rook;
import squares.Direction;
import squares.KingTargets;
import squares.KnightTargets;
import squares.NorthEast;
import squares.NorthWest;
import squares.SlideDirections;
import squares.SouthEast;
import squares.SouthWest;
import squares.Square;

/** Which pieces attack a square. */
public final class MoveRules {
    private MoveRules() {
    }

    /** Whether a piece of color attacks sq. */
    public static boolean isAttacked(Board board, Square sq, StoneColor color) {
        return collect(board, sq, color, null);
    }

    /** The squares of the pieces of color that attack sq. */
    public static Set<Square> attackers(Board board, Square sq, StoneColor color) {
        Set<Square> set = new LinkedHashSet<>();
        collect(board, sq, color, set);
        return set;
    }

    /**
     * The slider standing first behind sq in direction, if it moves along that line (a rook or queen on a file or
     * rank, a bishop or queen on a diagonal), else null.
     */
    public static Square xrayAttacker(Direction direction, Board board, Square sq) {
        if (direction == null) return null;
        for (Square s = direction.step(sq); s != null; s = direction.step(s)) {
            Piece p = board.pieceAt(s);
            if (p == null) continue;
            return slides(p, direction) ? s : null;
        }
        return null;
    }

    private static boolean slides(Piece p, Direction d) {
        return p instanceof Queen || (d.isDiagonal() ? p instanceof Bishop : p instanceof Rook);
    }

    /** Adds the attackers to set; with a null set stops at the first and answers whether there is one. */
    private static boolean collect(Board board, Square sq, StoneColor color, Set<Square> set) {
        boolean found = false;
        // A white pawn attacks from the squares south-west and south-east of sq, a black one from the north.
        Direction[] pawnFrom = color.isWhite() ? new Direction[]{SouthWest.INSTANCE, SouthEast.INSTANCE}
                : new Direction[]{NorthWest.INSTANCE, NorthEast.INSTANCE};
        for (Direction d : pawnFrom) {
            Square s = d.step(sq);
            if (s != null && board.pieceAt(s) == Pawn.of(color)) {
                if (set == null) return true;
                set.add(s);
                found = true;
            }
        }
        for (Square s : KnightTargets.bySquare.get(sq))
            if (board.pieceAt(s) == Knight.of(color)) {
                if (set == null) return true;
                set.add(s);
                found = true;
            }
        for (Square s : KingTargets.bySquare.get(sq))
            if (board.pieceAt(s) == King.of(color)) {
                if (set == null) return true;
                set.add(s);
                found = true;
            }
        for (Direction d : SlideDirections.queen) {
            for (Square s = d.step(sq); s != null; s = d.step(s)) {
                Piece p = board.pieceAt(s);
                if (p == null) continue;
                if (p.color == color && slides(p, d)) {
                    if (set == null) return true;
                    set.add(s);
                    found = true;
                }
                break;
            }
        }
        return found;
    }
}
