package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;

/**
 * Implements a timed sequence shifting of actions.
 */
public class TimeLine extends Action {
    /**
     * Entries stay sorted by ascending startTime. An entry added with a start time equal to
     * existing ones goes after them.
     */
    public Array<TimelineEntry> actions;
    public float elapsed;
    public final boolean looping;

    public TimeLine() {
        looping = false;
    }

    @Override
    public final boolean act(float delta) {
        final Array<TimelineEntry> actions = this.actions;
        if(actions == null)
            return looping;
        final float iAct = delta;
        // delta now holds the elapsed time before this frame.
        delta = elapsed;
        elapsed += iAct;
        int allFlag = 0;
        // Walks from the latest start to the earliest. allFlag gathers the bits of entries already
        // run this frame, so an older entry sharing any bit with a newer one is dropped and gets
        // release().
        for(int i = actions.size - 1; i >= 0; i--) {
            final TimelineEntry pair = actions.get(i);
            if(pair.startTime > elapsed) continue;

            final int flag = pair.index;

            if((flag & allFlag) != 0) {
                actions.removeIndex(i);
                if(pair.action instanceof Tickable) {
                    ((Tickable) pair.action).release();
                }
                continue;
            }

            allFlag |= flag;

            final Action action = pair.action;

            // The frame an entry starts, it receives only the time since its start. Example: start
            // 1.0, prior elapsed 0.9 and delta 0.3 give 0.2.
            final float iTime = delta < pair.startTime ? elapsed - pair.startTime : iAct;
            if(action.act(iTime))
                actions.removeIndex(i);
        }
        if(actions.size > 0)
            Gdx.graphics.requestRendering();

        // looping is false from the constructor, so act never reports completion and the timeline
        // stays on its actor.
        return looping && actions.size == 0;
    }

    public final void add(float delay, int index, Action action) {
        if(actions == null)
            actions = new Array<>();
        // Actor and target are copied when the entry is added. Entries added before the timeline
        // is attached get null.
        action.setActor(getActor());
        action.setTarget(getTarget());
        final TimelineEntry pair = new TimelineEntry(elapsed + delay, index, action);
        final int n = actions.size;
        for(int i = 0; i < n; i++) {
            if(actions.get(i).startTime > pair.startTime) {
                actions.insert(i, pair);
                return;
            }
        }
        actions.add(pair);
    }

    /**
     * Cancels action for the given flags
     */
    public final void cancel(int flags) {
        final Array<TimelineEntry> actions = this.actions;
        if(actions == null)
            return;

        for(int i = actions.size - 1; i >= 0; i--) {
            final TimelineEntry pair = actions.get(i);
            if((pair.index & flags) != 0) {
                actions.removeIndex(i);
                // release lets cancelled actions give back their effects counter.
                if(pair.action instanceof Tickable) {
                    ((Tickable) pair.action).release();
                }
            }
        }
    }

    /**
     * Finds the action entry registered for the given flags with the latest start time
     */
    public final TimelineEntry findFirst(int flags) {
        final Array<TimelineEntry> actions = this.actions;
        if(actions == null)
            return null;

        TimelineEntry r = null;
        for(int i = actions.size - 1; i >= 0; i--) {
            final TimelineEntry pair = actions.get(i);
            // Of equal start times, the entry with the lowest index wins.
            if((pair.index & flags) != 0 && (r == null || r.startTime <= pair.startTime))
                r = pair;
        }
        return r;
    }

    /**
     * Test if action entry registered for the given flags
     */
    public final boolean hasFlag(int flags) {
        final Array<TimelineEntry> actions = this.actions;
        if(actions == null) {
            return false;
        }
        for(int i = actions.size - 1; i >= 0; i--) {
            final TimelineEntry pair = actions.get(i);
            if((pair.index & flags) != 0) {
                return true;
            }
        }
        return false;
    }
}
