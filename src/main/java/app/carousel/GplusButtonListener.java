/*
 * Click handler for the sign-in and sign-out rows of the settings shop panel. Each click plays the
 * click sound, calls the background service and then closes the panel.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.game2.GameScreen;

public final class GplusButtonListener
        extends ClickListener {

    public final ShopPanel dialog;
    public final GameScreen game;
    public final int action;

    public GplusButtonListener(GameScreen gamescreen, ShopPanel shoppanel, int i) {
        action = i;
        game = gamescreen;
        dialog = shoppanel;
        super();
    }

    public void clicked(InputEvent event, float x, float y) {
        // Action 0 signs in. Any other value signs out, including the 1 passed for the logout row.
        switch (action) {
            case 0:
                game.sounds.playClick();
                game.background.signIn();
                dialog.hide();
                return;
            default:
                game.sounds.playClick();
                game.background.signOut();
                dialog.hide();
                return;
        }
    }
}
