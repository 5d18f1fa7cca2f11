/*
 * Toggles the target AnimatedToggle once if its fully-on state differs from turnRequested, then
 * finishes in that same act.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;

public class TurnPawnAction extends Action {
    public boolean turnRequested;

    @Override
    public final boolean act(float delta) {

        AnimatedToggle t = (AnimatedToggle) getTarget();
        if(t.isFullyOn() != turnRequested)
            t.toggleAnimated(0);

        return true;
    }
}
