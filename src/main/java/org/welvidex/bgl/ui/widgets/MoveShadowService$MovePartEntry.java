/*
 * Pooled record of one pawn's part in a move, with the pawn's from and to positions.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import app.game.Cell2;

public class MoveShadowService$MovePartEntry implements Pool.Poolable {

    public int action;

    public Cell2 pawn;

    public final PawnPosition from = new PawnPosition(), to = new PawnPosition();

    public Actor actor;

    public boolean overlaps;

    @Override
    public final String toString()
    {
        return "MoveEntry [action=" + action + ", pawn=" + pawn.slot + ", from=" + from + ", to=" + to + ", overlaps=" + overlaps + "]";
    }


    @Override
    public final void reset()
    {
        // Only the references are cleared, so action, overlaps and both positions keep their old
        // values and must be set on every reuse.
        pawn = null;
        actor = null;
    }
}
