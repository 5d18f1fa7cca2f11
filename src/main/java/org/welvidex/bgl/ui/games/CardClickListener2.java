/*
 * Handles a tap on a card actor: it always plays a click, and only while the screen has the
 * model's active-mask flag it maps the actor's user object to a cell and either zooms on that
 * cell, if the game accepts it as a move, or clears the zoom listener.
 */
package org.welvidex.bgl.ui.games;

import app.games.VariantBoardGame;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class CardClickListener2 extends ClickListener {

    public final ShutTheBoxScreen screen;
    public final VariantBoardGame model;

    public CardClickListener2(ShutTheBoxScreen screen, VariantBoardGame model) {
        this.screen = screen;
        this.model = model;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.soundManager.playClick();
        if (screen.hasFlag(model.activeMask)) {
            // The actor's user object must be an Integer; helper.getValue turns that key into the
            // cell index that is checked and zoomed below.
            int cell = ((VariantBoardGame) screen.world).helper.getValue((Integer) event.getListenerActor().getUserObject());

            if (((VariantBoardGame) screen.world).isValidMove(cell)) {
                // Mettre en zoom
                screen.setZoomMode(cell, true, false);
            } else {
                // Désélectionner
                screen.setZoomListener(null);
            }
        }
    }
}
