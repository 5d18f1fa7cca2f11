package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import app.game.ChainNode;
import app.games.BattleshipState;
import org.welvidex.bgl.ui.widgets.AbstractHitTester;

/**
 * Hit-tests the two board views and converts between cell ids and positions.
 */
public final class BoardHitTester extends AbstractHitTester {

    public final Rectangle bounds = new Rectangle();
    public BattleshipState board;
    public boolean insetEnabled = true;
    public boolean debug = false;
    /**
     * One view per player index (0 or 1).
     */
    public final BoardView[] views = new BoardView[2];
    /** The battleship board's name for views. */
    public final BoardView[] boardViews = views;
    public boolean enabled = true;
    public boolean flipped = false;
    /** Layout state of the battleship board's last stop(): laid out once, in landscape, in play, boards shown. */
    public boolean laidOut, landscape, playing, boardsVisible;

    @Override
    public final boolean isSelected(int id) {
        return !BattleshipState.isSentinel(id);
    }

    /**
     * Returns {@link #bounds} as a {@link Vector2} (x = width, y = height).
     */
    @Override
    public final Vector2 getCenter() {
        return new Vector2(bounds.width, bounds.height);
    }

    /**
     * Rotation of the node's piece, including the rotation of its view for codes below 40.
     */
    public final float getPieceRotation(ChainNode node) {
        // Codes 40 and above skip the view rotation.
        if (node.slot >= 40) return node.count * 90f;
        var side = BattleshipState.seatOfShip(node.slot);
        return node.count * 90f + (flipped ? 0f : views[side].getRotation());
    }

    public final float getPawnRotation(ChainNode node) {
        return getPieceRotation(node);
    }

    /**
     * Returns the id of the cell under the given point, or -1.
     */
    @Override
    public final int findIndex(float x, float y) {
        var insetEnabled = this.insetEnabled;

        for (var player = 0; player < 2; player++) {
            var view = views[player];
            // The point is mapped into the view, divided into 128-pixel cells, then shifted by
            // (-1, +1) cells. Rows count down from 10. For example, local (320, 704) gives (1.5,
            // 6.5), so column 1 and row 4.
            view.parentToLocalCoordinates(tmpVertex.set(x, y));
            tmpVertex.scl(1f / 128f);
            tmpVertex.sub(1f, -1f);

            var gX = tmpVertex.x;
            var fracX = gX - MathUtils.floor(gX);
            var gY = tmpVertex.y;
            var fracY = gY - MathUtils.floor(gY);

            // Ignore points near a cell's border
            if (insetEnabled) {
                // This rejects the outer tenth of each cell on every side.
                if (fracX < 0.1f || fracX > 0.9f) continue;
                if (fracY < 0.1f || fracY > 0.9f) continue;
            }
            var c = MathUtils.floor(tmpVertex.x);
            var r = 10 - (int) tmpVertex.y;
            // An invalid cell moves on to the next view, so the lower player index wins. If
            // neither view matches, the result is -1.
            if (c < 0 || c >= BattleshipState.SIZE || r < 0 || r >= BattleshipState.SIZE) continue;
            return player * BattleshipState.CELLS + r * BattleshipState.SIZE + c;
        }
        return -1;
    }

    @Override
    public final void fetchPoint(int id, int segment, Vector2 out) {
        if (BattleshipState.isSentinel(id)) return;

        var player = BattleshipState.getCellPlayer(id);
        // This mirrors hit's column, row flip and one-cell shift.
        var c = id % 10;
        var r = 10 - BattleshipState.rowOf(id);

        out.set(c, r);
        out.add(1, -1);

        if (!flipped) {
            // Move to the corner matching the view's quarter turn
            switch ((int) views[player].getRotation() / 90) {
                case 1 -> {
                    out.add(0, 1);
                }
                case 2 -> {
                    out.add(1, 1);
                }
                case 3 -> {
                    out.add(1, 0);
                }
            }
        }
        out.scl(128f);
        views[player].localToParentCoordinates(out);
    }

    @Override
    public final com.badlogic.gdx.math.Rectangle getBoundsRect() {
        return bounds;
    }
}
