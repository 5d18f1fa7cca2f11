package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Group;
import org.welvidex.bgl.ui.widgets.FloatValueHolder;

/** Group whose value is always zero; assigned values are ignored. */
public final class ConnectorGroup extends Group implements FloatValueHolder {

    /**
     * Lets this group stand wherever a FloatValueHolder is required, without holding any state.
     */
    @Override
    public final float getValue() {
        return 0.0F;
    }

    @Override
    public final void setValue(float value) {
    }
}
