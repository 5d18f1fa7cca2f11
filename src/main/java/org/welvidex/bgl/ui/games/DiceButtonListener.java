/*
 * Handles a click on the Zanzibar widget's dice button. The click sound always plays first. Only
 * while the widget has the game's activeMask flag, and only when hasChanged accepts
 * foundationAction, is that action played through setZoomMode.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.PyramidGame2;

public final class DiceButtonListener extends ClickListener {
    public final ZanzibarWidget screen;

    public DiceButtonListener(ZanzibarWidget screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.soundManager.playClick();

        final PyramidGame2 game = screen.world;
        if (!screen.hasFlag(game.activeMask)) {
            return;
        }

        if (game.hasChanged(game.foundationAction)) {
            screen.setZoomMode(screen.world.foundationAction, true, false);
        }
    }
}
