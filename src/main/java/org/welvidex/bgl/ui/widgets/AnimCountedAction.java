/*
 * Wraps another action so that an AnimationCounter tracks whether the wrapper is attached to an
 * actor. setActor passes the actor to the wrapped action and changes the counter only when the
 * actor goes from null to non-null or back. act hands each frame to the wrapped action, and throws
 * unless both actions share the same non-null actor. Both counter and action must be assigned
 * before the first setActor call.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An action that must have an actor set to be able to act.<br>
 *
 * The counter is incremented when an actor is attached and
 * decremented when it is detached.
 */
public class AnimCountedAction extends Action {

    public AnimationCounter counter;

    public Action action;

    @Override
    public final boolean act(float delta)
    {
        if(getActor() != action.getActor()) {
            throw new RuntimeException();
        }
        if(actor == null) {
            throw new RuntimeException();
        }
        if(action.getActor() == null) {
            throw new RuntimeException();
        }
        return action.act(delta);
    }

    @Override
    public final void reset()
    {
        super.reset();
        action.setActor(null);
        action = null;
        counter = null;
        if(actor != null) throw new RuntimeException();
    }

    @Override
    public final void restart()
    {
        super.restart();
        if(action != null) action.restart();
    }

    @Override
    public final void setActor(Actor newActor)
    {
        // Example: null to A increments, A to B leaves the counter unchanged, and B to null
        // decrements, so the counter holds one count per attached wrapper.
        Actor oldActor = actor;
        AnimationCounter localCounter = counter;
        final Action localAction = action;
        if(localAction == null) throw new RuntimeException();
        if(localCounter == null) throw new RuntimeException();
        localAction.setActor(newActor);
        super.setActor(newActor);

        if(oldActor != null && newActor == null) {
            localCounter.decrement();
        } else if(oldActor == null && newActor != null) {
            localCounter.increment();
        }
    }

    @Override
    public final String toString()
    {
        return "AnimCountedAction [action=" + action + "]";
    }
}
