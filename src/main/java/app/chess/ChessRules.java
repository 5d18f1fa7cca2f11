package app.chess;

import java.util.Collections;
import java.util.Iterator;

import pieces.Bishop;
import pieces.Knight;
import pieces.Pawn;
import pieces.Piece;
import pieces.Queen;
import pieces.Rook;
import position.Board;
import position.HistoryEntry;
import squares.Square;

/** The end-of-game tests of chess (split from the merged app.core.AppHelpers). */
public final class ChessRules {
    private ChessRules() {
    }

    /**
     * Checks run in a fixed order: 2 is no legal moves while in check, 3 is no legal moves
     * otherwise, 4 is the material test, 5 is hasDuplicateTimestamp, 6 is halfMoveClock >= 100,
     * and 1 is none of these.
     */
    public static int classifyState(Board board) {
        if (MoveGenerator.getLegalMoves(board).size() == 0) {
            if (board.isInCheck()) {
                return 2;
            }
            return 3;
        }
        // Only knights and bishops may remain for the material to be judged insufficient.
        Iterator it = Collections.unmodifiableList(Square.all).iterator();
        int varNumAllKnights = 0;
        int varCountColorBishop = 0;
        int varSum = 0;
        while (true) {
            if (!it.hasNext()) {
                // Returns 4 when there is at most one knight and nothing else counted, or only
                // bishops that all share one square parity. One bishop on each parity fails
                // the test.
                if (!((varNumAllKnights > 0 && (varNumAllKnights > 1 || varCountColorBishop > 0 || varSum > 0)) || (varCountColorBishop > 0 && varSum > 0))) {
                    return 4;
                }
                break;
            }
            Square pos = (Square) it.next();
            Piece piece = board.pieceAt(pos);
            if (piece instanceof Pawn || piece instanceof Rook || piece instanceof Queen) {
                // A pawn, rook or queen ends the scan without returning 4. Empty squares match
                // no type and are skipped.
                break;
            }
            if (piece instanceof Knight) {
                varNumAllKnights++;
            }
            if (piece instanceof Bishop) {
                int c_col = pos.file.index;
                int black = pos.rank.index;
                // Bishops are split by whether column and row indices have the same parity.
                if (c_col % 2 == black % 2) {
                    varCountColorBishop++;
                    continue;
                }
                varSum++;
            }
        }
        if (hasDuplicateTimestamp(board)) {
            return 5;
        }
        if (board.halfMoveClock >= 100) {
            return 6;
        }
        return 1;
    }

    /**
     * True when at least two history entries carry the current hash.
     */
    public static boolean hasDuplicateTimestamp(Board board) {
        long ndx = board.hash;
        Iterator varIter = Collections.unmodifiableList(board.history).iterator();
        int varCountDupes = 0;
        while (varIter.hasNext()) {
            if (((HistoryEntry) varIter.next()).hash == ndx) {
                varCountDupes++;
            }
        }
        if (varCountDupes >= 2) {
            return true;
        }
        return false;
    }
}
