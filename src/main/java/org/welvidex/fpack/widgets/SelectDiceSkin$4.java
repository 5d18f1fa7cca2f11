/*
 * An Action that never finishes and drives a dice preview. While its skin is the item the scroll
 * pane last snapped to, the preview keeps spinning at 90 per second. Otherwise it turns in small
 * steps, based on 45 minus its rotation wrapped into 0 to 90, until that gap is under one degree.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.SkinSpec;

class SelectDiceSkin$4 extends Action {
    public final SnapScrollPane holder;
    public final SkinSpec skinButton;

    public SelectDiceSkin$4(PulseScaleEffect snapScrollPane, SkinSpec skinSpec) {
        this.holder = snapScrollPane;
        this.skinButton = skinSpec;
    }

    @Override
    public final boolean act(float v) {
        ModelPreviewActor target = (ModelPreviewActor) getTarget();
        Actor lastSnapped = this.holder.lastSnapped;
        if (lastSnapped != null && lastSnapped.getUserObject() == this.skinButton) {
            target.spin(v * 90.f);
        } else {
            float angle = 45 - target.rotationAngle;
            if (angle < 0f) angle += 360f;
            angle %= 90;
            // A gap under one degree counts as settled, so no further turn is applied.
            if (-1f < angle && angle < 1f) {
                // We are done !
            } else {
                // The step is the gap scaled by twice the frame time, capped at 2 per act: a gap
                // of 30 with v=0.016 gives 30*0.032 = 0.96.
                angle = Math.min(angle * Math.min(v * 2f, 1f), 2.f);
                target.spin(angle);
            }
        }
        return false;
    }
}
