/*
 * Input listener for one slot of the minimum-player selector. Touching the slot, or entering it
 * with a pointer down, sets the minimum player count to this slot's index. The maximum is raised
 * when needed so that the minimum never exceeds it.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import app.game2.GameScreen;
import app.game2.GameSettings;

public final class SlotTouchListener
        extends InputListener {
    public final MenuScreen menu;
    public final int index;

    public SlotTouchListener(
            MenuScreen menuscreen, int i) {
        menu = menuscreen;
        index = i;
    }

    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        // Pointer -1 means mouse movement without a touch
        if (pointer != -1) {
            GameSettings gamesettings = ((GameScreen) menu.params).settings;
            gamesettings.minPlayers = index;
            // For example, index 5 with a maximum of 3 sets both to 5, while index 2 with a
            // maximum of 4 leaves the maximum at 4.
            if (gamesettings.minPlayers > gamesettings.maxPlayers) {
                gamesettings.maxPlayers = gamesettings.minPlayers;
                return;
            }
        }
    }

    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        ((GameScreen) menu.params).sounds.playClick();
        GameSettings gamesettings = ((GameScreen) menu.params).settings;
        gamesettings.minPlayers = index;
        if (gamesettings.minPlayers > gamesettings.maxPlayers) {
            gamesettings.maxPlayers = gamesettings.minPlayers;
        }
        return true;
    }
}
