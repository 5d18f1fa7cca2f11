/*
 * Declares the horses race game: its option flags, the pawn-count choices and a built-in AI player
 * whose decisions come from a MoveChooser over PawnGame logic.
 */
package app.games;

import ai.BitMaskBase;
import app.game.CellUtil;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

public final class HorsesGame extends Game {
    public HorsesGame(PlayerRegistry players, I18NBundle local) {
        super(players, "horses", 20, 4, 1, 4, 30, 0, 2, 3, 4);
        addFlagConstraint("two.dice", false);
        addFlagConstraint("blocking", false);
        // The default of fast.start is whatever CellUtil.hasCountry returns for the bundle's
        // locale and "IN".
        addFlagConstraint("fast.start", CellUtil.hasCountry(local.getLocale(), "IN"));
        addValuesConstraint("n.pawns", 2, 3, 4);
        addPlayer(players.findProfile(PlayerRegistry.aiIds[2]));
    }

    @Override
    public final BitMaskBase createAiAction(int aiId, SyncState logic, int player) {
        // Only AI id 0 exists, and logic must be a PawnGame or the cast fails.
        if (aiId != 0) {
            throw new GdxRuntimeException("Invalid Ai Id requested");
        }
        return new MoveChooser((PawnGame) logic, player);
    }
}
