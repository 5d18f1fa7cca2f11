package image;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * An image that, when rotationStep is set, is drawn at its rotation rounded down to a multiple of
 * rotationStep (a spinner turning in ticks).
 */
public class ScalingImage extends Image {

    /** Rotation granularity in degrees; 0 draws the exact rotation. */
    public float rotationStep;

    public ScalingImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (rotationStep <= 0) {
            super.draw(batch, parentAlpha);
            return;
        }
        final float rotation = getRotation();
        setRotation((float) Math.floor(rotation / rotationStep) * rotationStep);
        super.draw(batch, parentAlpha);
        setRotation(rotation);
    }
}
