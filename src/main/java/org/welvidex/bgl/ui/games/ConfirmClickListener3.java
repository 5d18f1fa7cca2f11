/*
 * Plays a click sound for every click, then confirms a Crazy Eights choice: if the world reports a
 * change at index, it zooms to that index full screen and hides the modal.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import org.welvidex.bgl.ui.widgets.ModalBackground;

/**
 * Handles confirmation of the card selected
 */
public final class ConfirmClickListener3 extends ClickListener {

    public final CrazyEightsScreen owner;
    public final int index;

    public ConfirmClickListener3(CrazyEightsScreen owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        owner.soundManager.playClick();

        // When the listener sits on the modal, only clicks that land on its ModalBackground go on;
        // clicks on other modal content stop here after the sound.
        if (event.getListenerActor() == owner.modal &&
            !(event.getTarget() instanceof ModalBackground)) {
            return;
        }

        final CrazyEightsScreen owner = this.owner;
        final var card = owner.world;
        // Without a change at index the modal stays open and no zoom happens.
        if (!card.hasChanged(index))
            return;// Exclude if there is not change
        owner.setZoomMode(index, true, false);
        owner.modal.hide();
    }
}
