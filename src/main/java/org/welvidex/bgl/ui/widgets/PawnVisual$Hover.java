/*
 * Lifts a PawnActor's zOffset in an arc and drops it back, as a pooled Timed action that a
 * TimeLine can schedule. act advances elapsed and turns it into a percent that rises linearly to
 * 0.5, holds there for blend seconds, then goes on to 1. It then applies the interpolation, and
 * update writes the arc. The effects count taken on the first real act is returned in release,
 * which runs on completion or when a TimeLine cancels or supersedes the entry.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

/**
 * Lifts the pawn's zOffset along an arc. The effects counter is incremented on the first act and
 * decremented in release only if that happened.
 */
public class PawnVisual$Hover extends Action implements Tickable, Timed {
    public float duration, elapsed;
    public Interpolation interpolation;
    public boolean started, done;

    public float blend;

    @Override
    public final void release()
    {
        final PawnActor a = (PawnActor) getTarget();
        if(started) {
            AnimationCounter effects = a.effects;
            if(effects != null) effects.decrement();
        }
    }

    @Override
    public final boolean act(float delta)
    {
        if(done) return true;
        // A zero or negative duration finishes at once with zOffset 0 and never takes an effects
        // count.
        if(duration <= 0) {
            done = true;
            update(1);
            return true;
        }

        Pool pool = getPool();
        setPool(null); // Ensure this action can't be returned to the pool while executing.
        try {
            if(!started) {
                final PawnActor a = (PawnActor) getTarget();
                AnimationCounter effects = a.effects;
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
                // Example with duration 1 and blend 0.2: fadeIn is 0.4 and fadeOut is 0.6, so
                // elapsed 0.2 gives 0.25, 0.5 gives 0.5 and 0.8 gives 0.75.
                float fadeIn = (duration - blend) * 0.5f;
                float fadeOut = (duration + blend) * 0.5f;

                if(elapsed < fadeIn) {
                    percent = elapsed * 0.5f / fadeIn;
                } else if(elapsed > fadeOut) {
                    percent = (fadeIn + elapsed - fadeOut) * 0.5f / fadeIn;
                } else {
                    percent = 0.5f;
                }
                if(Float.isNaN(elapsed)) throw new GdxRuntimeException("Nan");
                if(Float.isNaN(duration)) throw new GdxRuntimeException("Nan");
                if(Float.isNaN(percent)) throw new GdxRuntimeException("Nan");
                if(interpolation != null) percent = interpolation.apply(percent);
            }

            update(percent);

            // release gives back the effects counter on completion; TimeLine also calls it when an
            // entry is cancelled or superseded.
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

    public final void update(float percent)
    {
        if(Float.isNaN(percent)) throw new GdxRuntimeException("Nan");
        // The arc peaks at 2 for percent 0.5, and percent 0.25 gives 1.75, while both ends are
        // forced to 0.
        float centered = percent * 2f - 1f;
        ((PawnActor) target).zOffset = (percent != 0 && percent != 1) ? 2 - centered * centered : 0;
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
        // libGDX Action.reset calls restart, so returning the action to its pool also clears these
        // three fields.
        elapsed = 0;
        started = false;
        done = false;
    }
}
