// Stands for the missing vendored chess engine: chess pieces.
package pieces;

import game.model.StoneColor;

public final class Bishop extends Piece {
    public static final Bishop WHITE = new Bishop(StoneColor.WHITE), BLACK = new Bishop(StoneColor.BLACK);

    private Bishop(StoneColor color) {
        super(color, 'b');
    }

    public static Bishop of(StoneColor color) {
        return color.isWhite() ? WHITE : BLACK;
    }
}
