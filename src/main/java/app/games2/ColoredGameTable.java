/*
 * Sets the seat colors of a player selection panel for two race games, one palette per game. Each
 * constructor fixes `mode` from the game type it receives. Each seat refresh first runs the base
 * refresh, then picks a color row by the current seat count.
 */
package app.games2;

import com.badlogic.gdx.graphics.Color;

import app.billing.AuthReceiverManager;
import app.game.GameSetup;
import app.game2.GameScreen;
import app.games.LudoGame;
import org.welvidex.fpack.widgets.PlayerSelectPanel;

/**
  * A modified PlayerSelectPanel to set colors
  *
 */
public final class ColoredGameTable extends PlayerSelectPanel {

    /**
     * A Ludo game selects mode 1, which uses the yellow-first palette.
     */
    public ColoredGameTable(boolean networked, AuthReceiverManager authManager, GameScreen context, LudoGame game) {
        mode = 1;
        super(context, game, networked, authManager);
        
    }

    /**
     * A Horses game selects mode 0, which uses the green-first palette.
     */
    public ColoredGameTable(boolean networked, AuthReceiverManager authManager, GameScreen context, app.games.HorsesGame game) {
        mode = 0;
        super(context, game, networked, authManager);
        
    }

    /**
     * The base refresh runs first, so the colors set afterwards are not replaced by it. The
     * palette table has rows for 0 to 4 seats, indexed by the seat count; for example, 3 seats in
     * mode 0 give green, yellow and blue.
     */
    @Override
    public void refreshSeats() {
        switch (mode) {
            case 0:
                super.refreshSeats();
                GameSetup spec;
                // Without a game in the layout state, the seats keep whatever colors the base
                // refresh left.
                if (seatPanel.layoutState.game != null) {
                    spec = seatPanel.layoutState.game;
                    final Color[][] baseColors={{},{Color.GREEN},{Color.GREEN,Color.BLUE},{Color.GREEN,Color.YELLOW,Color.BLUE},{Color.GREEN,Color.YELLOW,Color.BLUE,Color.RED}};
                    seatPanel.setColors(baseColors[spec.seats.size]);
                }
                break;
            default:
                super.refreshSeats();
                if (seatPanel.layoutState.game != null) {
                    spec = seatPanel.layoutState.game;
                    final Color[][] baseColors={{},{Color.YELLOW},{Color.YELLOW,Color.RED},{Color.YELLOW,Color.BLUE,Color.RED},{Color.YELLOW,Color.BLUE,Color.RED,Color.GREEN}};
                    seatPanel.setColors(baseColors[spec.seats.size]);
                }
                break;
        }
    }

    /**
     * 0 selects the green-first palette; any other value falls to the yellow-first default branch.
     */
    public final int mode;

}
