/*
 * Registers the klondike game with four achievement icons, flag options for draw mode and the
 * thoughtfull setting, and a deal number option.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.RangeConstraint;
import com.badlogic.gdx.math.MathUtils;
import icons.GameIcon;
import util.Random2;

public final class KlondikeGame extends Game {


    public final GameIcon drawOneAchievement, drawThreeAchievement,
            drawOneThoughtfulAchievement, drawThreeThoughtfulAchievement;

    public KlondikeGame(PlayerRegistry registry) {
        super(registry, "klondike", 7, 3, 3, 7, 5, 0, 1);
        // Each icon receives a number drawn by Random2.between from 1 to Integer.MAX_VALUE.
        drawOneAchievement = new GameIcon("lb.klondike.draw.one", "icon-klondike", Random2.between(1, Integer.MAX_VALUE));
        addPiece(drawOneAchievement);
        drawThreeAchievement = new GameIcon("lb.klondike.draw.three", "icon-klondike", Random2.between(1, Integer.MAX_VALUE));
        addPiece(drawThreeAchievement);
        drawOneThoughtfulAchievement = new GameIcon("lb.klondike.thoughtfull.draw.one", "icon-klondike", Random2.between(1, Integer.MAX_VALUE));
        addPiece(drawOneThoughtfulAchievement);
        drawThreeThoughtfulAchievement = new GameIcon("lb.klondike.thoughtfull.draw.three", "icon-klondike", Random2.between(1, Integer.MAX_VALUE));
        addPiece(drawThreeThoughtfulAchievement);

        // Drawing by three defaults to on, while single draw and thoughtfull default to off.
        addFlagConstraint("single.draw", false);
        addFlagConstraint("draw.by.three", true);
        addFlagConstraint("thoughtfull", false);
        // The deal option accepts 1 to 1,000,000 and defaults to a random value in that range. It
        // is checked against the state from ensureState immediately after it is added.
        RangeConstraint seedConstraint = new RangeConstraint(1, 1_000_000, "deal", MathUtils.random(1, 1000_000));
        constraints.add(seedConstraint);
        seedConstraint.check(ensureState());

    }
}
