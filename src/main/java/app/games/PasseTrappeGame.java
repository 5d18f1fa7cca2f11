/*
 * Registers passe-trappe with a "format" option of 0–2, undo, hints and restart off, and five AI
 * players whose strength and timing come from their version index.
 */
package app.games;

import ai.BitMaskBase;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;
import icons.GameIcon;
import util.Random2;

public final class PasseTrappeGame extends Game
{

	public final GameIcon trappeItem = new GameIcon("lb.passe.trappe", "icon-passe-trappe", Random2.range(1000, Integer.MAX_VALUE));

	public PasseTrappeGame(final PlayerRegistry regReg)
	{
		super(regReg, "passe.trappe", 1, 3, 3, 3, 5, 0, 2);

		addValuesConstraint("format", 0, 1, 2);

		this.allowUndo = false;
		this.allowHints = false;
		this.allowRestart = false;

		// Adds the first five AI profiles as players.
		for (int i = 0; i < 5; i++)
			addPlayer(regReg.findProfile(PlayerRegistry.aiIds[i]));
	}

	@Override
	public final BitMaskBase createAiAction(
			final int version, final SyncState state,
			final int player)
	{
		final float[] versions = { 4f, 3f, 2f, 1f, .5f };
		final float[] timing = { 1.5f, 2.5f, 5f, 10f, 10f };
		// version picks paired entries: 0 gives 4 and 1.5, 4 gives 0.5 and 10; versions above 4
		// throw.
		if (version > versions.length - 1) throw new GdxRuntimeException("Invalid Ai Id requested");
		return new TileAnimation((HockeyGame)state, player, versions[version], timing[version]);
	}

}
