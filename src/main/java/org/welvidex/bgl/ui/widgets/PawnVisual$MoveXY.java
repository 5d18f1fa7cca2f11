/*
 * Moves a PawnActor from where it stands to endX, endY as a pooled Timed action. The start point
 * is read on the first real act. z serves as the libGDX alignment for both that read and the later
 * setPosition, so the same anchor of the pawn travels. Progress is elapsed over duration, shaped
 * by the optional interpolation and forced to exactly 1 on the final frame. update then places the
 * pawn through CapacityMath.lerp and checks the result for NaN. The effects count taken on the
 * first act is returned by release on completion, or when a TimeLine cancels or supersedes the
 * entry.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import app.math.CapacityMath;

public class PawnVisual$MoveXY extends Action implements Tickable, Timed {
    public float duration, elapsed;
    public Interpolation interpolation;
    public boolean started, done;
    public float startX, startY;
    public float endX, endY;
    public int z = 12;

    @Override
    public final void release()
    {
        PawnActor a = (PawnActor) getTarget();
        if(started) {
            AnimationCounter effects = a.effects;
            if(effects != null) effects.decrement();
        }
    }

    @Override
    public final boolean act(float delta)
    {
        if(done) return true;
        // A zero or negative duration jumps straight to update(1) without reading a start point or
        // taking an effects count.
        if(duration <= 0) {
            done = true;
            update(1);
            return true;
        }

        Pool pool = getPool();
        setPool(null); // Ensure this action can't be returned to the pool while executing.
        try {
            if(!started) {
                startX = target.getX(z);
                startY = target.getY(z);
                AnimationCounter effects = ((PawnActor) getTarget()).effects;
                if(effects != null) effects.increment();
                started = true;
            }

            elapsed += delta;
            done = elapsed >= duration;

            // Apply the transformation.
            float percent;
            // Example: with duration 0.5 and frames of 0.1, progress runs 0.2, 0.4 and so on, and
            // the frame where elapsed reaches 0.5 uses exactly 1.
            if(done)
                percent = 1;
            else {
                percent = elapsed / duration;
                if(Float.isNaN(elapsed)) throw new GdxRuntimeException("Nan");
                if(Float.isNaN(duration)) throw new GdxRuntimeException("Nan");
                if(Float.isNaN(percent)) throw new GdxRuntimeException("Nan");
                if(interpolation != null) percent = interpolation.apply(percent);
                if(Float.isNaN(percent)) throw new GdxRuntimeException("Nan");
            }

            update(percent);

            if(done) release();
            return done;
        } finally {
            setPool(pool);
        }
    }

    @Override
    public final void reset()
    {
        super.reset();
        interpolation = null;
        // z returns to its default here, so a pooled instance does not keep the alignment a
        // previous caller set.
        z = 12;
    }

    public final void update(float percent)
    {
        target.setPosition(CapacityMath.lerp(endX, startX, percent, startX), CapacityMath.lerp(endY, startY, percent, startY), z);
        if(Float.isNaN(percent)) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(startX)) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(endX)) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(startY)) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(endY)) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(target.getWidth())) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(target.getHeight())) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(target.getX())) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(target.getY())) throw new GdxRuntimeException("Nan");
    }

    @Override
    public final float getDuration()
    {
        return duration;
    }

    @Override
    public final float getTime()
    {
        return elapsed;
    }

    @Override
    public final void restart()
    {
        elapsed = 0;
        started = false;
        done = false;
    }


}
