/*
 * Sets up the pyramid game with two achievement icons, each given a random identifier between 1
 * and Integer.MAX_VALUE, registers both as pieces, and adds two flag constraints: single draw off,
 * solvable on.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;
import util.Random2;

public final class PyramidGame extends Game {
    public final GameIcon pyramidAchievement = new GameIcon("lb.pyramid", "icon-pyramid", Random2.between(1, Integer.MAX_VALUE));
    public final GameIcon singleDrawAchievement = new GameIcon("lb.pyramid.single.draw", "icon-pyramid", Random2.between(1, Integer.MAX_VALUE));

    public PyramidGame(PlayerRegistry propertyRegistry) {
        super(propertyRegistry, "pyramid", 20, 3, 3, 7, 5, 0, 1);
        addPiece(pyramidAchievement);
        addPiece(singleDrawAchievement);
        addFlagConstraint("single.draw", false);
        addFlagConstraint("solvable", true);
    }
}
