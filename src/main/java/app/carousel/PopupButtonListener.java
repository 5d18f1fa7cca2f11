/*
 * Click handler for the buttons of the player-count popup. Both actions play a click, hide the
 * popup, set whether games are filtered by player count and then refresh the menu's game list.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game2.GameScreen;
import app.game2.GameSettings;
import app.games2.PieceSetChooser;

public final class PopupButtonListener
        extends ClickListener {
    public final PieceSetChooser popup;
    public final int action;
    public final MenuScreen menu;

    public PopupButtonListener(MenuScreen menuscreen, PieceSetChooser pieceSetChooser, int i) {
        action = i;
        menu = menuscreen;
        popup = pieceSetChooser;
        super();
    }

    public void clicked(InputEvent event, float x, float y) {
        // Action 0 applies the chosen range, and any other action clears the filter.
        switch (action) {
            case 0: {
                ((GameScreen) menu.params).sounds.playClick();
                popup.hide();
                GameSettings gamesettings = ((GameScreen) menu.params).settings;
                // Filter only when the range differs from the full 1..6 range
                boolean flag;
                // For example, a range of 2..4 turns filtering on, while 1..6 turns it off.
                if (gamesettings.minPlayers != 1 || gamesettings.maxPlayers != 6) {
                    flag = true;
                } else {
                    flag = false;
                }
                gamesettings.filterNbPlayers = flag;
                menu.refreshGames();
                return;
            }
            default:
                ((GameScreen) menu.params).sounds.playClick();
                popup.hide();
                ((GameScreen) menu.params).settings.filterNbPlayers = false;
                // The refresh runs after the flag is cleared, so the list reflects the unfiltered
                // state.
                menu.refreshGames();
                return;
        }
    }
}
