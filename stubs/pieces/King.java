// Stands for the missing vendored chess engine: chess pieces.
package pieces;

import game.model.StoneColor;

public final class King extends Piece {
    public static final King WHITE = new King(StoneColor.WHITE), BLACK = new King(StoneColor.BLACK);

    private King(StoneColor color) {
        super(color, 'k');
    }

    public static King of(StoneColor color) {
        return color.isWhite() ? WHITE : BLACK;
    }
}
