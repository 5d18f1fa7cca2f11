package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;

public final class BezierMoveCallback implements app.game.PawnListener {

    public final DominoScreen owner;

    public BezierMoveCallback(DominoScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onPawnEvent(app.game.ChainNode action, int to, int army, Object context) {
        final DominoScreen moc = owner;
        // The tile is placed first; a tile drawn from the boneyard then takes the curve.
        moc.selection.updateTarget(action, true, true);
        final app.game.PackedSlotMap dm = ((app.games.DominoGame) moc.world).firstLayer;
        // Only tiles leaving the boneyard (slot 0) for a hand fly through the view centre.
        if (dm.slotOf(to) == 0 && dm.slotOf(action.index) != 0) {
            org.welvidex.bgl.ui.widgets.PawnActor p = (org.welvidex.bgl.ui.widgets.PawnActor) action.payload;
            moc.boardView.bind(action, moc.gesture);
            // The quadratic curve starts at the tile, bends through the view centre and ends at
            // its place in the hand; moveAlongPath gets 0.5f.
            Vector2[] curve = new Vector2[]{
                    new Vector2(p.getX(), p.getY()),
                    new Vector2(moc.getWidth() * 0.5f, moc.getHeight() * 0.5f),
                    new Vector2(moc.gesture.x, moc.gesture.y)
            };
            final Bezier<Vector2> curveDef = new Bezier<Vector2>(curve);
            org.welvidex.bgl.ui.widgets.PawnPosition s = moc.gesture;
            // The curve holds these same Vector2 instances, so converting curve[1] here moves the
            // curve's control point; the other two points are not converted.
            moc.localToDescendantCoordinates(s.parent, curve[1]);
            p.moveAlongPath(0, curveDef, 0.5f);
        }
    }

}
