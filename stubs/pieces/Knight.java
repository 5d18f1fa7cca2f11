// Stands for the missing vendored chess engine: chess pieces.
package pieces;

import game.model.StoneColor;

public final class Knight extends Piece {
    public static final Knight WHITE = new Knight(StoneColor.WHITE), BLACK = new Knight(StoneColor.BLACK);

    private Knight(StoneColor color) {
        super(color, 'n');
    }

    public static Knight of(StoneColor color) {
        return color.isWhite() ? WHITE : BLACK;
    }
}
