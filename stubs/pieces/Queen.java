// Stands for the missing vendored chess engine: chess pieces.
package pieces;

import game.model.StoneColor;

public final class Queen extends Piece {
    public static final Queen WHITE = new Queen(StoneColor.WHITE), BLACK = new Queen(StoneColor.BLACK);

    private Queen(StoneColor color) {
        super(color, 'q');
    }

    public static Queen of(StoneColor color) {
        return color.isWhite() ? WHITE : BLACK;
    }
}
