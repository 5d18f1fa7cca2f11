package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Keeps actors in the stage (they act and lay out) while their owner draws them itself: the
 * carousel item's title, drawn in the 3D pass with the box's transform.
 */
public class Explorer extends Group {
    public final Actor owner;

    public Explorer(Actor owner) {
        this.owner = owner;
        setTransform(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
    }
}
