/*
 * Animates a value held by the target, which must be both a FloatValueHolder and a PawnActor, from
 * its value on the first real act to endZ. The timing matches the other pooled Timed pawn actions:
 * elapsed over duration, an optional interpolation, exactly 1 on the final frame, and an effects
 * count held from the first act until release. The NaN checks in update look at the target's size
 * and position, not at the value being written.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

public class PawnVisual$MoveZ extends Action implements Tickable, Timed {
    public float duration, elapsed;
    public Interpolation interpolation;
    public boolean started, done;
    public float startZ;
    public float endZ;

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
        // A zero or negative duration sets the value through update(1) at once, without reading
        // startZ or taking an effects count.
        if(duration <= 0) {
            done = true;
            update(1);
            return true;
        }

        Pool pool = getPool();
        setPool(null); // Ensure this action can't be returned to the pool while executing.
        try {
            if(!started) {
                // The start is read here rather than when the action is added, so it reflects the
                // value at the moment the move actually begins.
                startZ = ((FloatValueHolder) target).getValue();
                AnimationCounter effects = ((PawnActor) getTarget()).effects;
                if(effects != null) effects.increment();
                started = true;
            }

            elapsed += delta;
            done = elapsed >= duration;

            // Apply the transformation.
            float percent;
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
    }

    /**
     * The value changes linearly between startZ and endZ: for example, startZ 0, endZ 4 and
     * percent 0.25 give 1.
     */
    public final void update(float percent)
    {
        if(Float.isNaN(percent)) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(target.getWidth())) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(target.getHeight())) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(target.getX())) throw new GdxRuntimeException("Nan");
        if(Float.isNaN(target.getY())) throw new GdxRuntimeException("Nan");
        ((FloatValueHolder) target).setValue((endZ - startZ) * percent + startZ);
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
