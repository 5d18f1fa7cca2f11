/*
 * Clears the shadow highlight by passing null to updateShadowsFor when a click arrives while the
 * screen's flag for activeMask is set. A click another listener has already marked handled leaves
 * the shadows as they are.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.PyramidGame3;

public final class EmptyAreaClickListener2 extends ClickListener {

    public final SnakeNLaddersScreen screen;

    public EmptyAreaClickListener2(SnakeNLaddersScreen snakeNLadders) {
        this.screen = snakeNLadders;
    }

    @Override
    public final void clicked(final InputEvent inputevent, float x, float y) {
        if (this.screen.hasFlag(((PyramidGame3) this.screen.world).activeMask) && !inputevent.isHandled()) {
            this.screen.updateShadowsFor(null);
        }
    }

}
