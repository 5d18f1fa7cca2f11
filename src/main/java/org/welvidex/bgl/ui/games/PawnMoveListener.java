/*
 * Animates a pawn's actor when the pawn changes slot on a ring of twelve slots. A move within the
 * same slot snaps into place over 0.1 s. A move touching slot 12 or above glides straight over 0.5
 * s, after a delay from the selection callback. A move between ring slots walks through each
 * intermediate slot, with the direction taken from the screen's animating flag; the tracker's
 * count adds a full lap once it reaches 11.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.game.PackedSlotMap;
import app.game.PawnListener;
import app.games.CrapetteGame3;
import com.badlogic.gdx.math.Vector2;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import org.welvidex.bgl.ui.widgets.Vector2Path;

public final class PawnMoveListener implements PawnListener {

    public final AwaleGameScreen owner;
    public final MoveDelayTracker loopProvider;

    public PawnMoveListener(AwaleGameScreen ownerScreen, MoveDelayTracker loopProvider) {
        owner = ownerScreen;
        this.loopProvider = loopProvider;
    }

    @Override
    public final void onPawnEvent(ChainNode pawn, int newSlot, int oldSlot, Object source) {
        final AwaleGameScreen screen = owner;
        final MoveDelayTracker loopProviderLocal = loopProvider;

        final PawnActor actor = (PawnActor) pawn.payload;
        // Pawns with no attached actor are ignored.
        if (actor == null) {
            return;
        }
        final PawnPosition pos = screen.gesture;
        final PackedSlotMap layer = ((CrapetteGame3) screen.world).firstLayer;
        final int newSlot2 = layer.slotOf(newSlot);
        final int oldSlot2 = layer.slotOf(pawn.index);

        if (newSlot2 == oldSlot2) {
            screen.boardView.bind(pawn, pos);
            pos.moveActorTo(actor, 0.1f, true, 0);
        } else if (newSlot2 >= 12 || oldSlot2 >= 12) {
            screen.boardView.bind(pawn, pos);
            final float delay = screen.selection.localCallback.pick(pawn, pos);
            pos.moveActorTo(actor, 0.5f, true, delay);
            screen.selection.localCallback.onTouch(pawn, delay, 0.5f);
        } else {
            // Déplacement case par case
            actor.toFront();
            int start;
            int end;
            int delta = 0;
            if (screen.animating) {
                // Backward walk: new slot 3 and old slot 8 give start 15 and end 8, which visits
                // 14 down to 8, each taken mod 12.
                start = newSlot2 < oldSlot2 ? newSlot2 + 12 : newSlot2;
                end = oldSlot2;
                delta = -1;
            } else {
                start = newSlot2;
                // Forward walk: new slot 9 and old slot 2 give end 14, which visits 10, 11, 0, 1,
                // 2; a count of 11 or more adds 12 more steps.
                end = oldSlot2 < start ? oldSlot2 + 12 : oldSlot2;
                if (loopProviderLocal.count >= 11) {
                    end += 12;
                }
                delta = +1;
            }

            // Calcul du chemin
            Vector2Path path = new Vector2Path((end - start) * delta);
            path.addPoint(new Vector2(actor.getX(), actor.getY()));
            final ChainNode holder = new ChainNode(0);
            // Each intermediate index keeps the pawn's index bits selected by the layer's element
            // mask.
            final int altMask = layer.elementMask & pawn.index;
            // la case d'arrivée fait partie du chemin
            while (start != end) {
                start += delta;
                holder.index = layer.packIndex(start % 12, altMask);

                screen.boardView.bind(holder, pos);
                path.addPoint(new Vector2(pos.x, pos.y));
            }

            // Calcul du delay
            float delay2 = screen.selection.localCallback.pick(pawn, pos);
            // Each path point, including the starting one, adds 0.1 s: a 5-step walk has 6 points
            // and lasts 0.6 s.
            float duration = 0.1f * path.points.size;

            // Déplacement
            actor.moveAlongPath(0, path, duration);
            actor.animateScale(0.0f, 1.0f, 1.0f, duration);
            screen.selection.localCallback.onTouch(pawn, delay2, duration);
        }
    }
}
