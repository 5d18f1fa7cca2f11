package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Layout changes inside this table never make its ancestors lay out again.
 */
public final class InvalidatingTable extends Table {
    /** Invalidates only this table; the parents are not invalidated. */
    @Override
    public final void invalidateHierarchy() {
        super.invalidate();
    }
}
