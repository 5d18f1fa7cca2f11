package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.i_2;
import com.badlogic.gdx.scenes.scene2d.utils.j_2;

import dnd.CellNode;
import handlers.DropHandler;

/**
 * Drop target wrapping a seat card or a profile selector, for player drag payloads.
 */
public final class SeatDropTarget extends j_2 {

    public final Actor target;
    public final AvatarSelector selector;

    public SeatDropTarget(WidgetGroup group, AvatarSelector selector) {
        this.target = group;
        this.selector = selector;
        super(group);
    }

    @Override
    public final boolean a(i_2 source, CellNode payload, float x, float y) {
        var body = payload.content;
        // Returns true only when the payload content is a PlayerDragPayload.
        return body instanceof PlayerDragPayload;
    }

    @Override
    public final void b(i_2 source, CellNode payload, float x, float y) {
        var body = payload.content;
        var playerDragPayload = body instanceof PlayerDragPayload ? (PlayerDragPayload) body : null;
        if (playerDragPayload == null) return;
        // Ignored if the payload is not one of the selector's own payloads or the target has been
        // detached.
        if (this.selector.payloads.indexOf(playerDragPayload) < 0) return;
        var target = this.target;
        if (target.getParent() == null) return;
        // A card gets the player assigned directly; a profile selector opens a chooser over the
        // pool with a DropHandler.
        if (target instanceof final PlayerCard card) {
            var playerId = playerDragPayload.playerId;
            this.selector.assign(playerId, card);
        } else if (target instanceof final ProfileSelector profileSelector) {
            var callback = new DropHandler(3, this.selector, playerDragPayload);
            var pool = this.selector.pool;
            profileSelector.openChooser(pool, callback);
        }
    }

}
