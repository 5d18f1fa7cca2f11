/*
 * Registers the memory game mode with one GameIcon piece and a board.size constraint that allows
 * the values 0 through 4.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;

public final class MemoryGame extends Game {
    public static final GameIcon INFO = new GameIcon("lb.memory", "icon-memory", null);

    public MemoryGame(PlayerRegistry players) {
        super(players, "memory", 8, 3, 3, 3, 5, 0, 1, 2, 3, 4, 5, 6);
        addPiece(INFO);
        addValuesConstraint("board.size", 0, 1, 2, 3, 4);
    }
}
