/*
 * Registers chess with the player registry and adds five computer profiles. It builds a ChessAi
 * for difficulty types 0 to 4, each type passing larger third and fourth constructor arguments.
 */
package app.games;

import ai.BitMaskBase;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class ChessGame extends Game
{
	public ChessGame(PlayerRegistry players)
	{
		super(players, "chess", 6, 0, 5, 7, 20, 2, 2);

		for (int i = 0; i < 5; i ++) this.addPlayer(players.findProfile(PlayerRegistry.aiIds[i]));
	}

	@Override
	public BitMaskBase createAiAction(final int type, SyncState board, final int turn)
	{
		// board must be a ChessGame2 or the cast fails; any type outside 0-4 throws
		// GdxRuntimeException.
		switch (type)
		{
			case 0: return new ChessAi((ChessGame2) board, turn, 0, 1000, type);
			case 1: return new ChessAi((ChessGame2) board, turn, 3, 2000, type);
			case 2: return new ChessAi((ChessGame2) board, turn, 5, 3000, type);
			case 3: return new ChessAi((ChessGame2) board, turn, 10, 6000, type);
			case 4: return new ChessAi((ChessGame2) board, turn, 30, 8000, type);
			default: throw new GdxRuntimeException("Unsupported Ai requested for chess : " + type);
		}
	}
}
