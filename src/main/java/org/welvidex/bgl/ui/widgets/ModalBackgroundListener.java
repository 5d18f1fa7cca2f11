package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * Event listener that blocks input propagation through the modal background actor.
 * <p>
 * {@link #handle(Event)} returns the owner's {@code blocksInput} flag, so events are marked
 * as handled while the modal blocks input.
 */
public final class ModalBackgroundListener implements EventListener {
    public final ModalBackground owner;

    public ModalBackgroundListener(ModalBackground owner) {
        this.owner = owner;
    }

    /**
     * The event is never inspected; returning true marks it handled, so it does not travel
     * further.
     */
    @Override
    public final boolean handle(Event event) {
        // cancel event propagation
        return owner.blocksInput;
    }
}
