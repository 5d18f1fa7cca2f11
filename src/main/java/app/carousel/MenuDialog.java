/*
 * Privacy panel that asks the menu screen to check for a version popup each time it is hidden. A
 * null game screen makes construction throw NullPointerException.
 */
package app.carousel;

import java.util.Objects;

import com.badlogic.gdx.scenes.scene2d.Action;

import org.welvidex.fpack.widgets.PrivacyPanel;

import app.game2.GameScreen;

public final class MenuDialog
        extends PrivacyPanel {
    public final MenuScreen menu;

    public MenuDialog(MenuScreen menuscreen, GameScreen gamescreen) {
        super(Objects.requireNonNull(gamescreen));
        menu = menuscreen;
    }

    public void hide(Action action) {
        super.hide(action);
        menu.checkVersionPopup();
    }
}
