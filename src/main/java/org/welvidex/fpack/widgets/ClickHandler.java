/*
 * Click listener on a PlayerLayout where the mode picks the action. Mode 0 resets the slider,
 * flips the color-assignment direction and reassigns player colors. Any other mode plays a click
 * sound and advances the turn using the clicked actor's Integer user object.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ClickHandler extends ClickListener {

    public final int mode;
    public final PlayerLayout owner;

    public ClickHandler(PlayerLayout playerLayout, int mode) {
        super();
        this.mode = mode;
        this.owner = playerLayout;
    }

    @Override
    public final void clicked(InputEvent inputEvent, float x, float y) {
        int i = this.mode;
        PlayerLayout playerLayout = this.owner;
        switch (i) {
            case 0:
                playerLayout.slider.reset();
                PlayerColorAssigner playerColorAssigner = playerLayout.layoutState;
                // 1 - direction toggles between 0 and 1, so direction is expected to start at one
                // of those values.
                playerColorAssigner.direction = 1 - playerColorAssigner.direction;
                playerColorAssigner.assignColors(playerColorAssigner.game);
                return;
            // Other modes need getUserObject on inputEvent.getListenerActor() to hold an Integer; null or another
            // type throws.
            default:
                playerLayout.sounds.playClick();
                playerLayout.advanceTurn(((Integer) inputEvent.getListenerActor().getUserObject()).intValue());
                return;
        }
    }
}
