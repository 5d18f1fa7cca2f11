// Stands for the missing vendored chess engine: castling rights.
package position;

public enum CastlingRight {
    WHITE_KINGSIDE, WHITE_QUEENSIDE, BLACK_KINGSIDE, BLACK_QUEENSIDE;

    public final int bit() {
        return 1 << ordinal();
    }
}
