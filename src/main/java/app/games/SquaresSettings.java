/*
 * Registers the squares game with a leaderboard icon, three AI players and five board types, and
 * builds a search agent whose settings depend on the AI id.
 */
package app.games;

import ai.BitMaskBase;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import icons.GameIcon;
import util.Random2;

public final class SquaresSettings extends Game {
    /**
     * The icon's third argument is drawn once per settings object from Random2.between(0, 1000).
     */
    public final GameIcon leaderboard = new GameIcon("lb.squares", "icon-squares", Random2.between(0, 1000));

    public SquaresSettings(PlayerRegistry playerProfiles) {
        super(playerProfiles, "squares", 10, 0, 5, 4, 5, 0, 2, 3, 4);
        this.addPiece(this.leaderboard);

        // Adds the profiles at aiIds 0, 2 and 4.
        for (int i = 0; i < 3; ++i) {
            this.addPlayer(playerProfiles.findProfile(PlayerRegistry.aiIds[i * 2]));
        }

        this.addValuesConstraint("board.type", 0, 1, 2, 3, 4);
    }

    @Override
    public final BitMaskBase createAiAction(int aiId, SyncState game, int player) {
        // aiId indexes both tables, so only 0 to 2 are valid: id 1 passes 10 from softAiSims and
        // 1000 from softAiThinkTimes, and any other id throws ArrayIndexOutOfBoundsException.
        int[] softAiSims = new int[]{1, 10, 42};
        int[] softAiThinkTimes = new int[]{500, 1000, 1300};
        // The cast requires the shared state to be a GridGame.
        GridGame state = (GridGame) game;
        ComputerSearchAgent aiAgent = new ComputerSearchAgent(state, player, softAiSims[aiId], softAiThinkTimes[aiId]);

        return aiAgent;
    }
}
