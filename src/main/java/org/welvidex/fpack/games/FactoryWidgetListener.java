package org.welvidex.fpack.games;

import org.welvidex.bgl.ui.widgets.EmptyListener;
import org.welvidex.bgl.ui.widgets.ToggleListener;
import org.welvidex.bgl.ui.widgets.ZoomControl;

/**
 * The listener a factory adds to each board it builds (mode 0 of GameUpdateTask): it pushes the
 * left-handed setting to the board each frame and releases the factory's view assets with it.
 */
public final class FactoryWidgetListener extends EmptyListener {
    public final GameScreenFactory factory;
    public final ZoomControl control;

    public FactoryWidgetListener(GameScreenFactory factory, ZoomControl control) {
        this.factory = factory;
        this.control = control;
    }

    @Override
    public final void release() {
        GameScreenFactory factory = this.factory;
        factory.viewAssets.release(factory.context.assets);
    }

    @Override
    public final void act(float delta) {
        ZoomControl control = this.control;
        // Each frame, the current setting is pushed to the control, if it accepts toggles.
        if (control instanceof ToggleListener) {
            ((ToggleListener) control).onToggled(factory.context.settings.leftHanded);
        }
    }
}
