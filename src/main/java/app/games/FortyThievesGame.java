/*
 * Sets up a Forty Thieves game. It registers the variant icons at indexes 0 and 8 as pieces and
 * adds a "variant" values constraint. It then adds a "deal" range constraint over 1..1000000 that
 * starts at a random deal number and is checked against the game state right away.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.RangeConstraint;
import com.badlogic.gdx.math.MathUtils;
import icons.GameIcon;
import util.Random2;

public final class FortyThievesGame extends Game {

    /**
     * There are nine slots, but only indexes 0, 1 and 8 hold icons. Each icon gets a random number
     * drawn from 1 up to Integer.MAX_VALUE.
     */
    public final GameIcon[] variantIcons = new GameIcon[]{
            new GameIcon("lb.forty.thieves.strict", "icon-forty-thieves", Random2.between(1, Integer.MAX_VALUE)),
            new GameIcon("lb.forty.thieves.lucas", "icon-forty-thieves", Random2.between(1, Integer.MAX_VALUE)),
            null,
            null,
            null,
            null,
            null,
            null,
            new GameIcon("lb.forty.thieves.josephine", "icon-forty-thieves", Random2.between(1, Integer.MAX_VALUE))
    };

    public FortyThievesGame(PlayerRegistry playerRegistry) {
        super(playerRegistry, "forty.thieves", 7, 3, 3, 7, 5, 0, 1);
        addPiece(variantIcons[0]);
        // Index 8 is the josephine icon; the lucas icon at index 1 is not added as a piece here.
        addPiece(variantIcons[8]);
        addValuesConstraint("variant", 8, 0, 1);

        int deal = MathUtils.random(1, 1000000);
        RangeConstraint integer = new RangeConstraint(1, 1000000, "deal", deal);
        constraints.add(integer);
        integer.check(ensureState());
    }
}
