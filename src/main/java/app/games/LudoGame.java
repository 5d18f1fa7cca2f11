/*
 * Registers ludo with four option flags and one computer profile, and creates MoveChooser as its
 * only AI.
 */
package app.games;

import ai.BitMaskBase;
import app.game.CellUtil;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

public final class LudoGame extends Game
{
	public LudoGame(PlayerRegistry players, I18NBundle local)
	{
		super(players, "ludo", 20, 4, 1, 4, 30, 0, 2, 3, 4);

		// two.dice and blocking default to off; fast.start and safe.spots default to on only when
		// CellUtil.hasCountry matches the bundle's locale against IN.
		this.addFlagConstraint("two.dice", false);
		this.addFlagConstraint("blocking", false);
		this.addFlagConstraint("fast.start", CellUtil.hasCountry(local.getLocale(), "IN"));
		this.addFlagConstraint("safe.spots", CellUtil.hasCountry(local.getLocale(), "IN"));

		this.addPlayer(players.findProfile(PlayerRegistry.aiIds[2]));
	}

	@Override
	public BitMaskBase createAiAction(final int type, SyncState board, final int turn)
	{
		// Only type 0 exists, and board must be a LudoGame2.
		switch (type)
		{
			case 0: return new MoveChooser((LudoGame2) board, turn);
			default: throw new GdxRuntimeException("Invalid Ai Id requested");
		}
	}
}
