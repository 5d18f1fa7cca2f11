/*
 * A TemporalAction subclass that overrides both begin and update.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class InterpolateAction extends TemporalAction {

    @Override
    public final void begin() {
        throw null;
    }

    @Override
    public final void update(float alpha) {
        throw null;
    }

}
