package app.games;

import ai.Ai;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import engine.GameDefinition;
import engine.GameLogic;
import engine.Players;
import engine.Utils;

/**
 * Game definition for horses. Only Ai id 0 exists.
 */
public final class HorsesGame extends GameDefinition {
    public HorsesGame(Players players, I18NBundle local) {
        super(players, "horses", 20, 4, 1, 4, 30, 0, 2, 3, 4);
        addFlagConstraint("two.dice", false);
        addFlagConstraint("blocking", false);
        // fast.start is on by default only for locales whose country is IN.
        addBooleanOption("fast.start", Utils.isCountry(local.getLocale(), "IN"));
        addValuesConstraint("n.pawns", 2, 3, 4);
        addDefaultPlayer(players.find(Players.DEFAULT_AI_IDS[2]));
    }

    @Override
    public final Ai createAi(int aiId, GameLogic logic, int player) {
        if (aiId != 0) {
            throw new GdxRuntimeException("Invalid Ai Id requested");
        }
        return new HorsesAi((HorsesLogic) logic, player);
    }
}
