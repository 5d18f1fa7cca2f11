package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.CaptureSolitaire;

public final class DeselectOnClickListener extends ClickListener {

    public final StandardBoardActor owner;

    public DeselectOnClickListener(StandardBoardActor owner) {

        this.owner = owner;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // Clears the selection only on a local player's turn, and only when event.isHandled() is false.
        if (owner.hasFlag(((CaptureSolitaire) owner.world).activeMask) &&
                !event.isHandled()) {
            owner.updateShadowsFor(null);
        }
    }
}
