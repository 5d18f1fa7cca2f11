/*
 * Shared click handler for the two confirm buttons of the favorites panel. FilterMenuListener
 * gives action 0 to the yes button and action 1 to the no button. Both branches play a click, fade
 * out the panel, write the filterFavorites setting and then call refreshGames.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game2.GameScreen;

import org.welvidex.bgl.ui.widgets.ModalBackground;

/** Closes the favorites panel and turns the favorites filter on (action 0) or off. */
public final class ConfirmClickListener extends ClickListener {
    public final int action;
    public final MenuScreen screen;
    public final MenuPanel panel;

    public ConfirmClickListener(MenuScreen menuScreen, MenuPanel menuPanel, int action) {
        this.action = action;
        this.screen = menuScreen;
        this.panel = menuPanel;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (this.action) {
            case 0:
                MenuScreen menuScreen = this.screen;
                ((GameScreen) menuScreen.params).sounds.playClick();
                ((ModalBackground) this.panel).hideWithFade();
                ((GameScreen) menuScreen.params).settings.filterFavorites = true;
                // The setting is written before refreshGames runs, so the rebuilt game list
                // already uses the new filter value.
                menuScreen.refreshGames();
                return;
            // Any action other than 0 lands here, not just 1, and switches the favorites filter
            // off.
            default:
                MenuScreen menuScreen2 = this.screen;
                ((GameScreen) menuScreen2.params).sounds.playClick();
                ((ModalBackground) this.panel).hideWithFade();
                ((GameScreen) menuScreen2.params).settings.filterFavorites = false;
                menuScreen2.refreshGames();
                return;
        }
    }
}
