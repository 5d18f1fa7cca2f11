/*
 * Lays out a thumbnail with a smaller preview centred on top of it.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public final class PreviewLayout extends WidgetGroup {

    @Override
    public final void layout() {
        // The casts expect the first two children to be Images, added thumbnail first.
        super.layout();

        // Share common properties
        final float width = getWidth();
        final float height = getHeight();

        // Pack objects
        final Actor thumb = (Image) getChildren().get(0);
        final Actor preview = (Image) getChildren().get(1);

        // Layout tile
        thumb.setSize(width, height);
        // The preview is 60% of each side with a 20% margin. A 100x50 group gives a 60x30 preview
        // at (20, 10).
        preview.setSize(width * 0.6f, height * 0.6f);
        preview.setPosition(width * 0.2f, height * 0.2f);
    }
}
