/*
 * Holds a pooled record of one pawn move. reset clears only pawn, so the other fields keep their
 * old values until they are overwritten.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.utils.Pool;
import app.game.Cell2;

public final class MoveEntry implements Pool.Poolable {
    public int action;
    public Cell2 pawn;
    public float time;
    public final PawnPosition from = new PawnPosition();
    public final PawnPosition to = new PawnPosition();

    @Override
    public final String toString() {
        return "MoveEntry [action=" + action + ", pawn=" + pawn.slot + ", from="
                + from + ", to=" + to + "]";
    }

    @Override
    public final void reset() {
        pawn = null;
    }

}
