/*
 * Clears the level map's shadow selection with updateShadowsFor(null) on a click that no other
 * listener handled, but only while the owner has the flag for the board's active mask.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.games.KlotskiBoard;

public final class DeselectClickListener2 extends ClickListener {
    public final LevelMapWidget owner;

    public DeselectClickListener2(LevelMapWidget owner) {
        this.owner = owner;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        if (owner.hasFlag(((KlotskiBoard) owner.world).activeMask) && !event.isHandled()) owner.updateShadowsFor(null);
    }
}
