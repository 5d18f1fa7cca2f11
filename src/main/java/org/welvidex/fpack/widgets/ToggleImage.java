package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Shows the on drawable while the toggle is checked and the off drawable otherwise, rereading the
 * state on every draw.
 */
public final class ToggleImage extends Image {
    public final ShaderToggleButton toggle;
    public final Drawable on;
    public final Drawable off;

    /**
     * The drawable passed to the constructor shows only until the first draw swaps it out.
     */
    public ToggleImage(Drawable drawable, ShaderToggleButton toggle, Drawable on, Drawable off) {
        super(drawable);
        this.toggle = toggle;
        this.on = on;
        this.off = off;
    }

    // Picks the drawable from the toggle's current state on every frame
    @Override
    public final void draw(Batch batch, float parentAlpha) {
        setDrawable(toggle.checked ? on : off);
        super.draw(batch, parentAlpha);
    }
}
