package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;

/**
 * Drop target wrapping a seat card or a profile selector, for player drag payloads.
 */
public final class SeatDropTarget extends DragAndDrop.Target {

    public final Actor target;
    public final AvatarSelector selector;

    public SeatDropTarget(WidgetGroup group, AvatarSelector selector) {
        this.target = group;
        this.selector = selector;
        super(group);
    }

    @Override
    public final boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
        var body = payload.getObject();
        // Returns true only when the payload carries a seat frame.
        return body instanceof AvatarSlot;
    }

    @Override
    public final void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
        var body = payload.getObject();
        var seatFrame = body instanceof AvatarSlot ? (AvatarSlot) body : null;
        if (seatFrame == null) return;
        // Ignored if the frame is not one of the selector's own seats or the target has been
        // detached.
        if (this.selector.slots.indexOf(seatFrame) < 0) return;
        var target = this.target;
        if (target.getParent() == null) return;
        // A card takes the frame's seat directly; a profile selector opens its chooser, and the
        // profile picked there is added to the selector's row and seated.
        if (target instanceof final PlayerCard card) {
            this.selector.assignSeat(seatFrame.seat, card);
        } else if (target instanceof final ProfileSelector profileSelector) {
            var row = profileSelector == this.selector.aiPool.iconPicker ? this.selector.aiPool : this.selector.guestPool;
            profileSelector.showProfileMenu(this.selector.context, p -> this.selector.assignSeat(seatFrame.seat, row.addIcon(p)));
        }
    }

}
