// Stands for the missing vendored chess engine: chess pieces.
package pieces;

import game.model.StoneColor;

public final class Pawn extends Piece {
    public static final Pawn WHITE = new Pawn(StoneColor.WHITE), BLACK = new Pawn(StoneColor.BLACK);

    private Pawn(StoneColor color) {
        super(color, 'p');
    }

    public static Pawn of(StoneColor color) {
        return color.isWhite() ? WHITE : BLACK;
    }
}
