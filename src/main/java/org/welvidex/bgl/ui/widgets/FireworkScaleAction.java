/*
 * Drives the firework's scale from the TemporalAction's progress, so it grows from 0 to 1 over the
 * duration, shaped by any interpolation set.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

class FireworkScaleAction extends TemporalAction {
    public FireworkScaleAction(FireworkWidget firework) {
        super();
        this.firework = firework;
    }

    public final FireworkWidget firework;

    @Override
    public final void update(float percent) {
        firework.scale=percent;
    }
}
