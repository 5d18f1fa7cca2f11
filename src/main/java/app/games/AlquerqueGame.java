/*
 * Sets up alquerque with compulsory capture off by default and five AI profiles, then maps a
 * profile index to an AI: 0 gives a random mover, 1 to 4 a capture search, both reading the state
 * as a CaptureSolitaire.
 */
package app.games;

import ai.BitMaskBase;
import ai.RandomAi;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class AlquerqueGame extends Game {

	public final int[] depths = { 1, 3, 5, 6, 8 };
	public final int[] ratings = { 500, 700, 900, 1100, 1300 };

	public AlquerqueGame(PlayerRegistry registry) {
		super(registry, "alquerque", 5, 0, 5, 3, 1, 2, 2);
		addFlagConstraint("compulsory.capture", false);
		for (int i = 0; i < 5; i++) {
			addPlayer(registry.findProfile(PlayerRegistry.aiIds[i]));
		}
	}

	@Override
	public BitMaskBase createAiAction(int index, SyncState state, int player) {
		switch (index) {
			case 0:
				return new RandomAi(player, (CaptureSolitaire) state, 1);
			case 1:
			case 2:
			case 3:
			case 4:
				// Indices are shifted by one, so profile 1 searches to depth 1 at rating 500 and
				// profile 4 to depth 6 at rating 1100.
				return new CaptureSearch((CaptureSolitaire) state, player, depths[index - 1], ratings[index - 1]);
			default:
				throw new GdxRuntimeException("Unsupported AI profile");
		}
	}
}
