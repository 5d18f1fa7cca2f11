/*
 * Lets the player drag a sliding-block pawn to one of its legal targets. On drag start, a copy of
 * the pawn follows the pointer while the original is hidden, and a rectangle is built around the
 * pawn's slot and the targets of its legal moves. During the drag the copy moves along one axis
 * only and is clamped to that rectangle. On release the nearest legal target is applied through
 * the screen. With no legal target, the selection is refreshed instead. The pointer field ties all
 * three callbacks to the one touch that started the drag, and -1 means no drag is active.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.games.PuzzleBoard;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.IntArray;

public final class DragDropListener extends DragListener {
    public final KlotskiScreen board;
    public final KlotskiPawnActor source;
    public int pointer; //Pointer which triggered this drag start.
    public KlotskiPawnActor dragActor; //Actor which currently moves with mouse accumulated movement
    public final Rectangle bounds = new Rectangle();
    /**
     * Scratch node reused for every board lookup: its index is overwritten before each bind call.
     */
    public final ChainNode tileRef = new ChainNode(0);
    /**
     * Deadline, in milliseconds since the epoch, before which a release does not count as a drop.
     */
    public long lastTapTime;

    public DragDropListener(KlotskiScreen board, KlotskiPawnActor source) {
        this.board = board;
        this.source = source;
        this.pointer = -1;
    }

    @Override
    public void drag(InputEvent event, float xx, float yy, int pointer) {
        final Actor actor = dragActor;
        // Events from other pointers are ignored, as are events after the drag has ended.
        if (pointer != this.pointer || actor == null)
            return;
        // Update position of dragged tile
        final float deltaX = xx - getTouchDownX();
        final float deltaY = yy - getTouchDownY();
        float fx, fy;
        // Snap to move only horizontal or only vertical.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            fx = deltaX;
            fy = 0;
        } else {
            fx = 0;
            fy = deltaY;
        }
        // Offsets start from the hidden source's position, so the copy never leaves the rectangle
        // spanned by the legal targets.
        actor.setX(MathUtils.clamp(source.getX() + fx, bounds.x, bounds.x + bounds.width));
        actor.setY(MathUtils.clamp(source.getY() + fy, bounds.y, bounds.y + bounds.height));
    }

    @Override
    public final void dragStart(InputEvent event, float xx, float yy, int pointer) {
        // Stops the event here so no other listener reacts to this drag.
        event.stop();
        // A second pointer cannot start a drag while one is in progress.
        if (this.pointer != -1)
            return;
        this.pointer = pointer;
        // A release before this time is not treated as a drop.
        lastTapTime = System.currentTimeMillis() + 40;
        final KlotskiPawnActor tile = source;
        final ChainNode pawn = source.pawn;
        final KlotskiScreen b = board;
        //Create instance for drag actor.
        final KlotskiPawnActor actor = new KlotskiPawnActor(b, pawn);
        actor.setX(tile.getX());
        actor.setY(tile.getY());
        //Setup position
        tile.getParent().addActor(actor);
        tile.setVisible(false);
        dragActor = actor;
        //Setup bounds - span the pawn's position and the targets of its legal moves
        final ChainNode ref = tileRef;
        // The rectangle starts as a zero-size point at the pawn's own slot. bind writes the screen
        // position into b.gesture.
        ref.index = source.pawn.index;
        b.boardView.bind(ref, b.gesture);
        final Rectangle bounds = this.bounds;
        bounds.set(b.gesture.x, b.gesture.y, 0, 0);
        final PuzzleBoard g = (PuzzleBoard) b.world;
        // Moves are recomputed so the bounds reflect the current position.
        g.updateMoves();
        IntArray tmp = g.moves;
        for (int n = 0, sz = tmp.size; n < sz; n++) {
            int nbm = tmp.get(n);
            // Keeps only active moves that start from this pawn's slot. Each target grows the
            // rectangle to include that point.
            if (((PuzzleBoard) b.world).slotView.isActive(nbm) &&
                ((PuzzleBoard) b.world).slotView.getPosition(nbm) == pawn.index) {
                ref.index = ((PuzzleBoard) b.world).firstLayer.packIndex(((PuzzleBoard) b.world).slotView.getTarget(nbm), 0);
                b.boardView.bind(ref, b.gesture);
                bounds.merge(b.gesture.x, b.gesture.y);
            }
        }
    }


    @Override
    public void dragStop(InputEvent event, float xx, float yy, int pointer) {
        final Actor actor = dragActor;
        if (pointer != this.pointer || actor == null)
            return;
        // The drag ends first, so a later dragStart is accepted even if the code below fails.
        this.pointer = -1;
        dragActor.remove();
        dragActor = null;
        //Reset position
        final KlotskiPawnActor tile = source;
        tile.setVisible(true);
        //1. Ignore releases that come right after the press.
        if (System.currentTimeMillis() >= lastTapTime) {
            //2. Loop through the legal moves - find the target nearest to the drop point.
            final KlotskiScreen b = board;
            final PuzzleBoard g = (PuzzleBoard) b.world;
            g.updateMoves();
            float recordDistance = Float.MAX_VALUE;
            int recordMove = -1;
            IntArray tmp = g.moves;
            // Applies the same move filter as dragStart, but keeps the move whose target is
            // closest to the copy.
            for (int n = 0, sz = tmp.size; n < sz; n++) {
                int nbm = tmp.get(n);
                if (((PuzzleBoard) b.world).slotView.isActive(nbm) &&
                    ((PuzzleBoard) b.world).slotView.getPosition(nbm) == source.pawn.index) {
                    ChainNode ref = tileRef;
                    ref.index = ((PuzzleBoard) b.world).firstLayer.packIndex(((PuzzleBoard) b.world).slotView.getTarget(nbm), 0);
                    b.boardView.bind(ref, b.gesture);
                    //Find closest possible attach point
                    final float distSq = Vector2.len2(b.gesture.x - actor.getX(), b.gesture.y - actor.getY());
                    if (distSq < recordDistance) {
                        recordDistance = distSq;
                        recordMove = nbm;
                    }
                }
            }
            // Update model
            tile.setX(actor.getX());
            tile.setY(actor.getY());
            if (recordMove != -1) {
                b.setZoomMode(recordMove, true, false);
            } else {
                // With no legal target, the pawn's selection is refreshed.
                b.selection.updateTarget(tile.pawn, true, false);
            }
        }
    }
}
