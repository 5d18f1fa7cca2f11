/*
 * Registers the aces-up game with the player registry, adds its icon as a piece, and limits the
 * variant setting to 0, 1 or 2.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;
import util.Random2;

public final class AcesUpGame extends Game
{
	/**
	 * The third argument is drawn at random between 0 and 2600 for each instance.
	 */
	public final GameIcon icon = new GameIcon("lb.aces.up", "icon-aces-up", Random2.between(0, 2600));

	public AcesUpGame(PlayerRegistry players)
	{
		super(players, "aces.up", 0xC, 5, 1, 4, 1, 0, 1);

		this.addPiece(icon);
		this.addValuesConstraint("variant", 0, 1, 2);
	}
}
