/*
 * Registers the "yahtzee" game with one badge icon, five achievements and one AI player taken from
 * aiIds[2], and supplies the AI for a seat. Every profile gets the same kind of AI, a MoveChooser
 * built on the logic cast to YahtzeeLogic for the given player.
 */
package app.games;

import achievements.Achievement;
import ai.BitMaskBase;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import icons.GameIcon;
import util.Random2;

public final class YahtzeeGame extends Game {
    /**
     * The badge's third argument is a random number from Random2.between(0, 1000), drawn once for
     * each game object.
     */
    public final GameIcon yahtzeeBadge = new GameIcon("lb.yahtzee", "icon-yahtzee", Random2.between(0, 1000));
    public final Achievement luckyAchievement = new Achievement("ach.lucky", "ach.lucky.text");
    public final Achievement doubleYahtzeeAchievement = new Achievement("ach.yahtzee.double", "ach.yahtzee.double.text");
    public final Achievement tripleYahtzeeAchievement = new Achievement("ach.yahtzee.triple", "ach.yahtzee.triple.text");
    public final Achievement fullBoardAchievement = new Achievement("ach.full.board", "ach.full.board.text");
    public final Achievement yahtzeeMasterAchievement = new Achievement("ach.yahtzee.master", "ach.yahtzee.master.text");

    public YahtzeeGame(PlayerRegistry setup){
        super(setup, "yahtzee", 15, 4, 3, 4, 20, 0, 1, 2, 3, 4, 5, 6);
          addPiece(yahtzeeBadge);
          settings.add(fullBoardAchievement);
          settings.add(luckyAchievement);
          settings.add(yahtzeeMasterAchievement);
          settings.add(doubleYahtzeeAchievement);
          settings.add(tripleYahtzeeAchievement);
          addPlayer(setup.findProfile(PlayerRegistry.aiIds[2]));
     }

    @Override
    public final BitMaskBase createAiAction(final int profile, final SyncState logic, int player) {
        // The profile argument is ignored; only the logic and the seat number shape the AI.
        return new MoveChooser((YahtzeeLogic) logic, player);
    }
}
