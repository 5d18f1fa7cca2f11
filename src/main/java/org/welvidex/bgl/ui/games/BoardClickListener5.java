/*
 * Handles a click on the Zanzibar widget's waste area by playing a click sound and then, if the
 * widget is active and the waste action can be selected, zooming onto that action.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.games.PyramidGame2;

public final class BoardClickListener5 extends ClickListener {
    public final ZanzibarWidget owner;

    public BoardClickListener5(ZanzibarWidget zanzibarWidget) {
        this.owner = zanzibarWidget;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        owner.soundManager.playClick();
        // The click sound has already played at this point, so an inactive widget still gives
        // audio feedback and only skips the zoom.
        if (!owner.hasFlag(owner.world.activeMask))
            return;
        if (owner.world.canSelect(owner.world.wasteAction))
            owner.setZoomMode(owner.world.wasteAction, true, false);
    }
}
