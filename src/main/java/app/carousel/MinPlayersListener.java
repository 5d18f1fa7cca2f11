/*
 * One listener per player-count button. A click plays the click sound and stores its count as the
 * new minimum in the shared GameSettings. menu.params must be a GameScreen, or the cast fails.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game2.GameScreen;
import app.game2.GameSettings;

/** Sets the minimum player count of the menu's player filter; the maximum follows when below it. */
public final class MinPlayersListener extends ClickListener {
    public final MenuScreen menu;
    public final int players;

    public MinPlayersListener(MenuScreen menu, int players) {
        this.menu = menu;
        this.players = players;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        ((GameScreen) menu.params).sounds.playClick();
        GameSettings settings = ((GameScreen) menu.params).settings;
        settings.minPlayers = players;
        // Keeps max at or above min. With max 2, choosing min 4 gives a range of 4 to 4.
        if (settings.maxPlayers < players) {
            settings.maxPlayers = players;
        }
    }
}
