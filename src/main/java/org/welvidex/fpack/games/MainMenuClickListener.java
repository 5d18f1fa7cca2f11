package org.welvidex.fpack.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The play screen's options icon (kind 6 of ClickDispatcher): a click sound, then the main menu.
 */
public final class MainMenuClickListener extends ClickListener {
    public final GameScreen screen;

    public MainMenuClickListener(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.params.sounds.playClick();
        GameScreen.showMainMenu(screen);
    }
}
