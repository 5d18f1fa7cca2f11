// Stands for the missing vendored chess engine: Zobrist hash keys.
package tables;

import java.util.Random;

import pieces.Bishop;
import pieces.King;
import pieces.Knight;
import pieces.Pawn;
import pieces.Piece;
import pieces.Queen;
import position.CastlingRight;
import squares.Square;

/** Random 64-bit keys, XORed together into a position's hash (fixed seed, so hashes are the same in every run). */
public final class Zobrist {
    private static final long[][] pieceKeys = new long[12][64];
    private static final long[] castlingKeys = new long[4];
    private static final long[] enPassantKeys = new long[64];
    public static final long sideKey;

    static {
        Random random = new Random(0x5EEDC4E55L);
        for (long[] keys : pieceKeys)
            for (int i = 0; i < 64; i++) keys[i] = random.nextLong();
        for (int i = 0; i < 4; i++) castlingKeys[i] = random.nextLong();
        for (int i = 0; i < 64; i++) enPassantKeys[i] = random.nextLong();
        sideKey = random.nextLong();
    }

    private Zobrist() {
    }

    public static long pieceKey(Piece piece, Square sq) {
        int kind = piece instanceof Pawn ? 0 : piece instanceof Knight ? 1 : piece instanceof Bishop ? 2
                : piece instanceof Queen ? 4 : piece instanceof King ? 5 : 3;
        return pieceKeys[kind * 2 + (piece.isWhite() ? 0 : 1)][sq.index()];
    }

    public static long castlingKey(CastlingRight cr) {
        return castlingKeys[cr.ordinal()];
    }

    public static long enPassantKey(Square sq) {
        return enPassantKeys[sq.index()];
    }
}
