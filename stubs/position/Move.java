// Stands for the missing vendored chess engine: a move.
package position;

import java.util.Objects;

import pieces.Piece;
import squares.Square;

/** A move from one square to another, with the piece it takes (the pawn taken en passant) and the piece a pawn becomes. */
public final class Move {
    public final Square from, to;
    public final Piece captured, promotion;

    public Move(Square from, Square to, Piece captured) {
        this(from, to, captured, null);
    }

    public Move(Square from, Square to, Piece captured, Piece promotion) {
        this.from = from;
        this.to = to;
        this.captured = captured;
        this.promotion = promotion;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Move)) return false;
        Move m = (Move) o;
        return from == m.from && to == m.to && captured == m.captured && promotion == m.promotion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to, captured, promotion);
    }

    /** Coordinate notation, e.g. e2e4 or e7e8q. */
    @Override
    public String toString() {
        return from.toString() + to + (promotion == null ? "" : String.valueOf(Character.toLowerCase(promotion.letter)));
    }
}
