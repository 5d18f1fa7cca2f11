/*
 * An Action that never finishes and spins its ModelPreviewActor target by 90 times the frame delta
 * on each act, about 90 per second.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;

import org.welvidex.bgl.ui.widgets.ModelPreviewActor;

class IteratingOnPreview extends Action {
    public IteratingOnPreview() {}

    @Override
    public final boolean act(float v) {
        ModelPreviewActor target = (ModelPreviewActor) getTarget();
        target.spin(v * 90.f);
        return false;
    }
}
