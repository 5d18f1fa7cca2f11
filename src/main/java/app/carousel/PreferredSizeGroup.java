/*
 * Widget group whose preferred size comes from its first child. That child must exist, or get(0)
 * fails.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public final class PreferredSizeGroup
        extends WidgetGroup {

    public PreferredSizeGroup() {
    }

    public float getPrefHeight() {
        return 10F + (((Actor) getChildren().get(0)).getHeight() + 0.0F);
    }

    public float getPrefWidth() {
        // The width is the child's width times 2.8 (1 + 5 × 0.4), and the height is the child's
        // height plus 10.
        return (0.0F + ((Actor) getChildren().get(0)).getWidth()) * (1.0F + (float) 5 * 0.4F);
    }
}
