// Stands for the missing vendored chess engine: chess pieces.
package pieces;

import game.model.StoneColor;

public final class Rook extends Piece {
    public static final Rook WHITE = new Rook(StoneColor.WHITE), BLACK = new Rook(StoneColor.BLACK);

    private Rook(StoneColor color) {
        super(color, 'r');
    }

    public static Rook of(StoneColor color) {
        return color.isWhite() ? WHITE : BLACK;
    }
}
