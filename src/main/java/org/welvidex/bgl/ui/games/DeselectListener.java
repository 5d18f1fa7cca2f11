package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;


/**
 * Clears the board selection on a click, but only while the game is interactive and event.isHandled() is
 * false.
 */
public final class DeselectListener extends ClickListener {
    public final BoardWidget2 screen;

    public DeselectListener(BoardWidget2 screen) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        BoardWidget2 screen = this.screen;
        if (screen.hasFlag(screen.world.activeMask) && !event.isHandled()) {
            screen.setZoomListener(null);
        }
    }
}
