package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;

public final class BezierMoveCallback implements engine.MoveListener {

    public final DominoScreen owner;

    public BezierMoveCallback(DominoScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onPawnEvent(engine.PieceMove action, int to, int army, Object context) {
        final DominoScreen moc = owner;
        // The pending animation for this action is completed before the reserve check.
        moc.moveAnimator.complete(action, true, true);
        final rules.ReserveGame dm = (rules.ReserveGame) moc.world;
        // Only moves from an owned cell to a cell with owner 0 send the piece to the reserve.
        if (dm.board.ownerAt(to) == 0 && dm.board.ownerAt(action.from) != 0) {
            org.welvidex.bgl.ui.widgets.PieceActor p = (org.welvidex.bgl.ui.widgets.PieceActor) action.piece;
            moc.pieceLayer.moveToReserve(action, moc.reserve);
            // The quadratic curve starts at the piece, bends through the view centre and ends at
            // the reserve target; moveAlong gets 0.5f.
            Vector2[] curve = new Vector2[]{
                    new Vector2(p.getX(), p.getY()),
                    new Vector2(moc.getWidth() * 0.5f, moc.getHeight() * 0.5f),
                    new Vector2(moc.reserve.targetX, moc.reserve.targetY)
            };
            final Bezier<Vector2> curveDef = new Bezier<Vector2>(curve);
            org.welvidex.bgl.ui.widgets.ReserveSlot s = moc.reserve;
            // The curve holds these same Vector2 instances, so converting curve[1] here moves the
            // curve's control point; the other two points are not converted.
            moc.localToDescendantCoordinates(s.container, curve[1]);
            p.getEffects().enable(7);
            p.moveAlong(0, curveDef, 0.5f);
        }
    }

}
