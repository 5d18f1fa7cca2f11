/*
 * Moves a PawnActor along a Path as a TemporalAction progresses, placing it at each sampled point
 * with z as the alignment. begin takes an effects count, and end or a TimeLine release returns it,
 * guarded by started.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class PawnVisual$MoveXYAlong extends TemporalAction implements Tickable {
    public boolean started;
    public Path path;

    public final Vector2 point = new Vector2();
    public int z = 12;

    @Override
    public final void release()
    {
        if(!started) return;
        AnimationCounter effects = ((PawnActor) getTarget()).effects;
        if(effects != null) effects.decrement();
    }

    @Override
    public final void begin()
    {
        super.begin();
        started = true;
        AnimationCounter effects = ((PawnActor) getTarget()).effects;
        if(effects != null) effects.increment();
    }

    @Override
    public final void end()
    {
        super.end();
        release();
    }

    @Override
    public final void reset()
    {
        super.reset();
        started = false;
        z = 12;
        path = null;
    }

    @Override
    public final void update(float percent)
    {
        // The shared point vector is overwritten on each update, and path must be set before the
        // action begins.
        path.valueAt(point, percent);
        target.setPosition(point.x, point.y, z);
    }
}
