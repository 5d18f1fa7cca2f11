// Stands for the missing vendored chess engine: chess pieces.
package pieces;

import game.model.StoneColor;

/** A chess piece of one colour; there is one instance per kind and colour, so pieces compare by identity. */
public abstract class Piece {
    public final StoneColor color;
    /** The letter in move notation, upper case for White. */
    public final char letter;

    protected Piece(StoneColor color, char letter) {
        this.color = color;
        this.letter = color.isWhite() ? Character.toUpperCase(letter) : letter;
    }

    public final boolean isWhite() {
        return color.isWhite();
    }

    @Override
    public String toString() {
        return String.valueOf(letter);
    }
}
