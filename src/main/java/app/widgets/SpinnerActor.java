package app.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * A spinner image drawn in steps: its rotation shows rounded to a multiple of speed degrees (30
 * gives the twelve positions of a twelve-spoke spinner); 0 draws it unrounded.
 */
public class SpinnerActor extends Image {
    public float speed;

    public SpinnerActor(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float rotation = getRotation();
        if (speed > 0) setRotation(Math.round(rotation / speed) * speed);
        super.draw(batch, parentAlpha);
        setRotation(rotation);
    }
}
