/*
 * Declares the Shisensho mode: it registers its icon piece and a deal range constraint from 1 to
 * 1000000, starting at a random value, then checks that constraint against the state from
 * ensureState.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.RangeConstraint;
import icons.GameIcon;
import util.Random2;
import com.badlogic.gdx.math.MathUtils;

/**
 * Shisensho Game Specification.
 *
 */
public final class ShisenshoGame extends Game {

	public final GameIcon icon = new GameIcon("lb.shisensho", "icon-shisensho", Random2.create());

	public ShisenshoGame(PlayerRegistry parent) {
		super(parent, "shisensho", 12, 1, 5, 4, 15, 0, 1);
		addPiece(icon);
		final int dv = MathUtils.random(1, 1000000);
		RangeConstraint dealSelection = new RangeConstraint(1, 1000000, "deal", dv);
		constraints.add(dealSelection);
		dealSelection.check(ensureState());
	}
}
