/*
 * Builds a freecell game that shows an icon piece with a random id and carries a "deal" range
 * constraint over 1 to 1,000,000, seeded with a random deal number and checked against the state
 * during construction.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.RangeConstraint;
import icons.GameIcon;
import com.badlogic.gdx.math.MathUtils;
import util.Random2;

public final class FreecellGame extends Game {

	public final GameIcon icon;

	public FreecellGame(PlayerRegistry registry) {
		super(registry, "freecell", 48, 0, 5, 8, 15, 0, 1);
		icon = new GameIcon("lb.freecell", "icon-freecell", Random2.between(1, Integer.MAX_VALUE));
		addPiece(icon);
		int seed = MathUtils.random(1, 1000000);
		RangeConstraint constraint = new RangeConstraint(1, 1000000, "deal", seed);
		constraints.add(constraint);
		constraint.check(ensureState());
	}
}
