package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import app.games.audio_KlotskiState;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.l_2;
import com.badlogic.gdx.utils.IntArray;

/**
 * Drag-and-drop for a Klotski tile: a copy follows the pointer, locked to one axis and kept inside
 * the area reachable by legal moves.
 */
public final class DragDropListener extends l_2 {
    public final KlotskiScreen board;
    public final PawnTile source;
    public int pointer; //Pointer which triggered this drag start.
    public PawnTile dragActor; //Actor which currently moves with mouse accumulated movement
    public final Rectangle bounds = new Rectangle();
    public final ChainNode tileRef = new ChainNode(0);
    public long lastTapTime;

    public DragDropListener(KlotskiScreen board, PawnTile source) {
        this.board = board;
        this.source = source;
        this.pointer = -1;
    }

    @Override
    public void a(InputEvent event, float xx, float yy, int pointer) {
        final Actor actor = dragActor;
        // Only the pointer that started the drag moves the copy.
        if (pointer != this.pointer || actor == null)
            return;
        // Update position of dragged tile
        final float deltaX = xx - d;
        final float deltaY = yy - e;
        float fx, fy;
        // Snap to move only horizontal or only vertical.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            fx = deltaX;
            fy = 0;
        } else {
            fx = 0;
            fy = deltaY;
        }
        // The copy stays inside the bounds set on press, so it cannot pass the farthest legal
        // target.
        actor.setX(MathUtils.clamp(source.getX() + fx, bounds.x, bounds.x + bounds.width));
        actor.setY(MathUtils.clamp(source.getY() + fy, bounds.y, bounds.y + bounds.height));
    }

    @Override
    public final void b(InputEvent event, int pointer) {
        event.f = true;
        // A second pointer is ignored while a drag is active.
        if (this.pointer != -1)
            return;
        this.pointer = pointer;
        // A release before this time is not treated as a drop.
        lastTapTime = System.currentTimeMillis() + 40;
        final PawnTile tile = source;
        final ChainNode pawn = source.pawn;
        final KlotskiScreen b = board;
        //Create instance for drag actor.
        final PawnTile actor = new PawnTile(b, pawn);
        actor.setX(tile.getX());
        actor.setY(tile.getY());
        //Setup position
        tile.getParent().addActor(actor);
        tile.setVisible(false);
        dragActor = actor;
        //Setup bounds - span the pawn's position and the targets of its legal moves
        final ChainNode ref = tileRef;
        ref.index = source.pawn.index;
        b.pieceLayout.locate(ref, b.cellPosition);
        final Rectangle bounds = this.bounds;
        // Bounds start as a point at the pawn's cell; with no legal moves they stay a point and
        // the copy cannot move.
        bounds.set(b.cellPosition.x, b.cellPosition.y, 0, 0);
        final audio_KlotskiState g = (audio_KlotskiState) b.world;
        g.updateMoves();
        IntArray tmp = g.moves;
        for (int n = 0, sz = tmp.size; n < sz; n++) {
            int nbm = tmp.get(n);
            // Moves that have no piece or move another piece are skipped.
            if (((audio_KlotskiState) b.world).moveCodec.hasPiece(nbm) &&
                ((audio_KlotskiState) b.world).moveCodec.pieceOf(nbm) == pawn.index) {
                ref.index = ((audio_KlotskiState) b.world).pieces.indexAt(((audio_KlotskiState) b.world).moveCodec.targetOf(nbm), 0);
                b.pieceLayout.locate(ref, b.cellPosition);
                bounds.merge(b.cellPosition.x, b.cellPosition.y);
            }
        }
    }


    @Override
    public void c(InputEvent event, float xx, float yy, int pointer) {
        final Actor actor = dragActor;
        if (pointer != this.pointer || actor == null)
            return;
        // Cleared first so the next press is accepted.
        this.pointer = -1;
        dragActor.remove();
        dragActor = null;
        //Reset position
        final PawnTile tile = source;
        tile.setVisible(true);
        //1. Ignore releases that come right after the press.
        if (System.currentTimeMillis() >= lastTapTime) {
            //2. Loop through the legal moves - find the target nearest to the drop point.
            final KlotskiScreen b = board;
            final audio_KlotskiState g = (audio_KlotskiState) b.world;
            g.updateMoves();
            // Squared distances compare correctly without a square root; on a tie the earlier move
            // is kept.
            float recordDistance = Float.MAX_VALUE;
            int recordMove = -1;
            IntArray tmp = g.moves;
            for (int n = 0, sz = tmp.size; n < sz; n++) {
                int nbm = tmp.get(n);
                if (((audio_KlotskiState) b.world).moveCodec.hasPiece(nbm) &&
                    ((audio_KlotskiState) b.world).moveCodec.pieceOf(nbm) == source.pawn.index) {
                    ChainNode ref = tileRef;
                    ref.index = ((audio_KlotskiState) b.world).pieces.indexAt(((audio_KlotskiState) b.world).moveCodec.targetOf(nbm), 0);
                    b.pieceLayout.locate(ref, b.cellPosition);
                    //Find closest possible attach point
                    final float distSq = Vector2.len2(b.cellPosition.x - actor.getX(), b.cellPosition.y - actor.getY());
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
                // With no legal move for this pawn, the tile snaps back.
                b.gestureDetector.snapBack(tile.pawn, true, false);
            }
        }
    }
}
