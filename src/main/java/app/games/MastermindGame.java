/*
 * Registers a game under the id "mastermind" with the base Game, creates two achievement icons
 * whose third argument comes from Random2.range(1000, Integer.MAX_VALUE), adds the easy icon
 * before the hard one, and limits the n.colors option to 8 or 6.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;
import util.Random2;

public final class MastermindGame extends Game {
    public final GameIcon achievementHard, achievementEasy;

    public MastermindGame(PlayerRegistry registry) {
        super(registry, "mastermind", 4, 1, 4, 7, 5, 0, 1);
        achievementHard = new GameIcon("lb.mastermind.8", "icon-mastermind", Random2.range(1000, Integer.MAX_VALUE));
        achievementEasy = new GameIcon("lb.mastermind.6", "icon-mastermind", Random2.range(1000, Integer.MAX_VALUE));
        addPiece(achievementEasy);
        addPiece(achievementHard);
        addValuesConstraint("n.colors", 8, 6);
    }
}
