/*
 * Calls showItem on the marker the first time it acts and completes in that same frame, so it
 * fires once.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;

class ShowItemAction extends Action {
    public ShowItemAction(ItemWidget marker) {
        super();
        this.marker = marker;
    }

    public final ItemWidget marker;

    @Override
    public final boolean act(float delta) {
        marker.showItem();
        return true;
    }
}
