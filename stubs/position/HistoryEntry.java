// Stands for the missing vendored chess engine: the undo record of a played move.
package position;

import game.model.StoneColor;
import pieces.Piece;
import squares.Square;

/** A move played on a Board and the position before it, which undoMove puts back. */
public final class HistoryEntry {
    public final Move move;
    /** Hash of the position before the move. */
    public final long hash;
    final long pawnHash;
    final Piece[] squares;
    final StoneColor sideToMove;
    final Square enPassant;
    final int castling, halfMoveClock, moveNumber;

    HistoryEntry(Move move, Board board) {
        this.move = move;
        this.hash = board.hash;
        this.pawnHash = board.pawnHash;
        this.squares = board.squares.clone();
        this.sideToMove = board.sideToMove;
        this.enPassant = board.enPassant;
        this.castling = board.castling;
        this.halfMoveClock = board.halfMoveClock;
        this.moveNumber = board.moveNumber;
    }
}
