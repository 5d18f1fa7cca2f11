/*
 * Click listener that clears the board's zoom listener on clicks no other listener has handled,
 * but only while the board holds the world's active mask flag.
 */
package org.welvidex.bgl.ui.games;

import app.games.YahtzeeState;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ClickHandler extends ClickListener {

    public final ScatterBoardWidget owner;

    public ClickHandler(ScatterBoardWidget screen) {
        this.owner = screen;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        final ScatterBoardWidget screen = owner;
        // The cast requires the board's world to be a YahtzeeState; any other world type throws
        // ClassCastException on the first click.
        if (!screen.hasFlag(((YahtzeeState) screen.world).activeMask)) {
            return;
        }
        // The selection is cleared only when event.isHandled() is false.
        if (!event.isHandled()) {
            screen.setZoomListener(null);
        }
    }
}
