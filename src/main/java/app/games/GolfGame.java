/*
 * Defines a game with three icons, each given a random id between 1 and Integer.MAX_VALUE, and
 * adds them as pieces in declaration order. It also adds two option constraints: a "variant" value
 * constraint and a "solvable" flag set to true.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;
import util.Random2;

public final class GolfGame extends Game {
    public final GameIcon icon = new GameIcon("lb.golf",
            "icon-golf", Random2.between(1, Integer.MAX_VALUE));
    public final GameIcon queenIcon = new GameIcon("lb.golf.queen",
            "icon-golf", Random2.between(1, Integer.MAX_VALUE));
    public final GameIcon cornerIcon = new GameIcon("lb.golf.corner",
            "icon-golf", Random2.between(1, Integer.MAX_VALUE));

    public GolfGame(PlayerRegistry players) {
        super(players, "golf", 20, 3, 3, 7,
                5, 0, 1);
        addPiece(icon);
        addPiece(queenIcon);
        addPiece(cornerIcon);

        addValuesConstraint("variant", 2, 1, 0);
        addFlagConstraint("solvable", true);
    }
}
