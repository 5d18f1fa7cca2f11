/*
 * Registers a game under the id "peg.solitaire" and adds its five achievement icons with addPiece
 * in array order. The icons are built by field initializers, each with a value from
 * Random2.unbounded(). These run right after the super call, so the array is filled before
 * addPiece uses it.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;
import util.Random2;

public final class PegSolitaireGame extends Game {
    public final GameIcon[] boardAchievements = {
        new GameIcon("lb.pegsolitaire.0", "icon-pegsolitaire", Random2.unbounded()),
        new GameIcon("lb.pegsolitaire.1", "icon-pegsolitaire", Random2.unbounded()),
        new GameIcon("lb.pegsolitaire.2", "icon-pegsolitaire", Random2.unbounded()),
        new GameIcon("lb.pegsolitaire.3", "icon-pegsolitaire", Random2.unbounded()),
        new GameIcon("lb.pegsolitaire.4", "icon-pegsolitaire", Random2.unbounded()),
    };
    public PegSolitaireGame(PlayerRegistry registry) {
        super(registry, "peg.solitaire", 10, 0, 5, 7, 10, 0, 1);
        addPiece(boardAchievements[0]);
        addPiece(boardAchievements[1]);
        addPiece(boardAchievements[2]);
        addPiece(boardAchievements[3]);
        addPiece(boardAchievements[4]);
        // board.type allows five values, the same count as boardAchievements.
        addValuesConstraint("board.type", 0, 1, 2, 3, 4);
    }
}
