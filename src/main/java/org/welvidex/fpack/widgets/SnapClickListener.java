package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Tapping an item of a snap-scrolling chooser scrolls it to the centre; the pane applies the item
 * once it has snapped (FlipTileGroup.onSnap).
 */
public final class SnapClickListener extends ClickListener {
    public final SnapScrollPane pane;

    public SnapClickListener(SnapScrollPane pane) {
        this.pane = pane;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        pane.snapTarget = event.getListenerActor();
    }
}
