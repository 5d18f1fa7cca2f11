// Stands for the missing vendored chess engine: the evaluation terms.
package eval;

import game.model.StoneColor;
import pieces.Bishop;
import pieces.King;
import pieces.Knight;
import pieces.Pawn;
import pieces.Piece;
import pieces.Queen;
import pieces.Rook;
import position.Board;
import squares.Direction;
import squares.File2;
import squares.Rank;
import squares.SlideDirections;
import squares.Square;

/**
 * Evaluation weights and terms. The weights are static; each ChessAi sets them for its level. Tables are indexed
 * by Square.index() from White's side (a8 = 0); Black reads them through the mirrored square.
 */
public final class Eval {
    /** Piece values: baseValue the queen, pawnBonus the rook, knightBonus and bishopBonus, window the pawn. */
    public static int baseValue = 900, pawnBonus = 500, knightBonus = 300, bishopBonus = 320, window = 100;
    /** Non-pawn material of one side at the start; king safety is scaled by the opponent's share of it. */
    public static int total = 3140;
    /** rookBonus: rook on an open file (half on a half-open one); queenBonus: queen mobility weight. */
    public static int rookBonus = 50, queenBonus = 80;
    /** kingBonus: castled king; passedBonus: passed pawn; mobilityBonus: rook and bishop mobility weight. */
    public static int kingBonus = 25, passedBonus = 15, mobilityBonus = 20;
    /**
     * penaltyA: shield pawn advanced two squares or more; penaltyB: isolated pawn; penaltyC: doubled pawn;
     * penaltyD: no shield pawn on the file; penaltyE: no pawn at all on a file by the king; penaltyF: king left in
     * the centre.
     */
    public static int penaltyA = -20, penaltyB = -10, penaltyC = -10, penaltyD = -20, penaltyE = -30, penaltyF = -50;

    public static final int[] pawnTable = new int[64], knightTable = new int[64], bishopTable = new int[64],
            rookTable = new int[64], queenTable = new int[64], kingTable = new int[64], kingEndgameTable = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            int f = i & 7, r = i >> 3;
            // Distance from the centre, 0 on d4-e5 up to 3 in the corners.
            int centre = Math.max(Math.abs(2 * f - 7), Math.abs(2 * r - 7)) / 2;
            pawnTable[i] = r == 0 || r == 7 ? 0 : (6 - r) * 4 + ((f == 3 || f == 4) && (r == 3 || r == 4) ? 10 : 0);
            knightTable[i] = 10 - 10 * centre;
            bishopTable[i] = 6 - 4 * centre;
            rookTable[i] = r == 1 ? 10 : 0;
            queenTable[i] = 3 - 2 * centre;
            kingTable[i] = r < 7 ? -10 * (7 - r) : (f == 1 || f == 6 ? 20 : f == 2 || f == 0 || f == 7 ? 10 : 0);
            kingEndgameTable[i] = 15 - 10 * centre;
        }
    }

    private Eval() {
    }

    public static int pieceValue(Piece piece) {
        if (piece == null) return 0;
        if (piece instanceof Pawn) return window;
        if (piece instanceof Knight) return knightBonus;
        if (piece instanceof Bishop) return bishopBonus;
        if (piece instanceof Rook) return pawnBonus;
        if (piece instanceof Queen) return baseValue;
        return 20000;
    }

    /** Squares the slider on sq reaches (empty ones and the first enemy), weighted. */
    public static int mobility(Board board, boolean white, Square sq) {
        Piece piece = board.pieceAt(sq);
        int n = 0;
        for (Direction d : piece instanceof Queen ? SlideDirections.queen
                : piece instanceof Rook ? SlideDirections.rook : SlideDirections.bishop)
            for (Square s = d.step(sq); s != null; s = d.step(s)) {
                Piece p = board.pieceAt(s);
                if (p == null || p.isWhite() != white) n++;
                if (p != null) break;
            }
        return piece instanceof Queen ? n * queenBonus / 80 : n * mobilityBonus / 10;
    }

    /** A rook's file: open (no pawn) gives rookBonus, half-open (no own pawn) half of it. */
    public static int lineBonus(Board board, boolean white, Square sq) {
        boolean own = false, other = false;
        for (Rank r : Rank.ALL) {
            Piece p = board.pieceAt(Square.of(sq.file, r));
            if (p instanceof Pawn) {
                if (p.isWhite() == white) own = true;
                else other = true;
            }
        }
        return own ? 0 : other ? rookBonus / 2 : rookBonus;
    }

    /** The pawn shield of the king of one side: zero or less, plus kingBonus once castled. */
    public static int kingSafety(Board board, boolean white) {
        Square king = board.kingSquare(white ? StoneColor.WHITE : StoneColor.BLACK);
        if (king == null) return 0;
        int home = white ? 7 : 0, dir = white ? -1 : 1;
        if (king.rank.index != home || king.file.index == 3 || king.file.index == 4) return penaltyF;
        int score = kingBonus;
        for (int f = Math.max(0, king.file.index - 1); f <= Math.min(7, king.file.index + 1); f++) {
            int ownAt = -1;
            boolean any = false;
            for (int r = 0; r < 8; r++) {
                Piece p = board.pieceAt(Square.of(File2.ALL[f], Rank.ALL[r]));
                if (!(p instanceof Pawn)) continue;
                any = true;
                int ahead = (r - home) * dir;
                if (p.isWhite() == white && ahead > 0 && (ownAt < 0 || ahead < ownAt)) ownAt = ahead;
            }
            if (ownAt < 0) score += penaltyD;
            else if (ownAt > 2) score += penaltyA;
            if (!any) score += penaltyE;
        }
        return score;
    }

}
