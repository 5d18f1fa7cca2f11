/*
 * A TemporalAction that copies its interpolated progress into yFactor on each update; it writes to
 * the firework actor given to its constructor, not to the action's target.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/** Passes the action's progress to the firework actor */
public final class EndGameDialog$startFireWork$particleEffectActor$1$act$newAction$1 extends TemporalAction {
    public final FireworkEffectActor holder;

    public EndGameDialog$startFireWork$particleEffectActor$1$act$newAction$1(FireworkEffectActor fireworkEffectActor) {
        this.holder = fireworkEffectActor;
    }

    @Override
    public final void update(float v) {
        this.holder.yFactor = v;
    }
}
