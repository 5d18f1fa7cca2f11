/*
 * Moves, shows or hides the `PawnActor` held in a token's payload whenever the `PackedSlotMap`
 * reports a pawn event. The constructor registers the listener and `dispose` removes it. Each
 * event reads the old and new slots, asks the policy whether each slot is selected, and fetches a
 * target point for the pawn. From these it either fades the pawn out, shows and fades it in, or
 * just moves it. `AnimatedToggle` pawns then have their toggle animation started according to
 * `isAnchored`.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;

import app.game.ChainNode;
import app.game.PackedSlotMap;
import app.game.PawnListener;

public class ActorPositioner implements PawnListener, Disposable {

    public final PackedSlotMap group;
    public final ViewPaneAccess policy;
    public final Vector2 tmpPosition = new Vector2();
    /**
     * Passed as the first argument to every timeline add and `moveXY` call made by this listener.
     */
    public float fadeAlpha;

    public ActorPositioner(PackedSlotMap group, ViewPaneAccess policy) {
        this.group = group;
        this.policy = policy;
        group.addListener(this);
    }

    @Override
    public final void dispose() {
        group.removeListener(this);
    }

    @Override
    public final void onPawnEvent(ChainNode token, int newSlot, int eventType, Object data) {
        // The payload must be a `PawnActor` or the cast throws; tokens with no payload are
        // ignored.
        final PawnActor actor = (PawnActor) token.payload;
        if (actor == null) {
            return;
        }
        final PackedSlotMap group = this.group;
        final int ownerID = token.index, oldSlot, newSlot1;
        oldSlot = group.slotOf(ownerID);
        // The passed `newSlot` is resolved through `slotOf` the same way as the token's own index.
        newSlot1 = group.slotOf(newSlot);

        final ViewPaneAccess policy = this.policy;
        final boolean a = policy.isSelected(newSlot1), b = policy.isSelected(oldSlot);
        // Masking the owner index with `elementMask` gives the pawn's point index inside its slot.
        final int idx = ownerID & group.elementMask;
        final float pawnX = actor.getX(), pawnY = actor.getY();
        // `v` is seeded with the pawn's current position before `fetchPoint` is given it.
        final Vector2 v = tmpPosition.set(pawnX, pawnY);
        policy.fetchPoint(oldSlot, idx, v);

        // Taken when the new slot is selected and the old one is not.
        if (a && !b) {
            // Fade out and hide the pawn
            actor.getTimeLine().add(fadeAlpha, 96,
                    Actions.sequence(Actions.fadeOut(0.5f, Interpolation.fade), Actions.hide())
            );
            // The fetched point is discarded and `setItem` is given the pawn's current position
            // instead.
            v.set(actor.getX(), actor.getY());
            policy.setItem(token, newSlot, v, false);
            actor.moveXY(fadeAlpha, v.x, v.y, true);


        } else if (!a && b) {
            // Show the pawn and fade it in
            actor.getTimeLine().add(fadeAlpha, 96,
                    Actions.sequence(Actions.alpha(0), Actions.color(actor.baseColor),
                            Actions.show(),
                            Actions.fadeIn(0.3f, Interpolation.fade)
                    )
            );
            // The fetched target is saved because `setItem` may overwrite `v`. The pawn jumps to
            // whatever `setItem` leaves in `v`, then moves to the saved target.
            final float nx = v.x, ny = v.y;
            policy.setItem(token, newSlot, v, true);
            actor.setPosition(v.x, v.y);
            actor.moveXY(fadeAlpha, nx, ny, true);

        } else {
            //Anchor pawns only if target has moved
            actor.moveXY(fadeAlpha, v.x, v.y, oldSlot != newSlot1 || data == ViewPaneAccess.lock);
        }

        // Pawns that are animated toggles
        if (actor instanceof AnimatedToggle) {
            final AnimatedToggle t = (AnimatedToggle) token.payload;
            // Toggled when not fully on and its card is enabled.
            if (!t.isFullyOn() && isAnchored(t)) {
                t.toggleAnimated(fadeAlpha);
            }
            // Toggled again when it has progress or a direction, is not running backwards, and its
            // card is not enabled.
            if ((t.progress != 0 || t.direction != 0) && t.direction >= 0 && !isAnchored(t)) {
                t.toggleAnimated(fadeAlpha);
            }
        }

        // Re-sorts the parent's children so draw order follows the pawn's new place.
        if (newSlot != token.index) {
            actor.getParent().getChildren().sort();
        }

    }

    public boolean isAnchored(AnimatedToggle t) {
        return AnimatedToggle.isEnabled(t.card);
    }
}
