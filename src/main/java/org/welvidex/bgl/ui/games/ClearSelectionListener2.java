/*
 * Click listener for a backgammon screen that clears the shown move shadows, calling
 * updateShadowsFor(null) only when hasFlag accepts the active seat mask and no earlier listener
 * handled the event.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ClearSelectionListener2 extends ClickListener {
    public final BackgammonGameScreen owner;

    public ClearSelectionListener2(BackgammonGameScreen owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (owner.hasFlag(owner.world.activeMask) && !event.isHandled()) {
            owner.updateShadowsFor(null);
        }
    }
}
