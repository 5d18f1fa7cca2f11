package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A sprite with one colour per corner, drawn as a gradient (the carousel's side panels).
 */
public class GradientSprite extends Sprite {

    public GradientSprite(TextureRegion region) {
        super(region);
    }

    /** Corner colours in the sprite's vertex order: C1 bottom left, C2 top left, C3 top right, C4 bottom right. */
    public final void setColors(Color c1, Color c2, Color c3, Color c4) {
        float[] vertices = getVertices();
        vertices[Batch.C1] = c1.toFloatBits();
        vertices[Batch.C2] = c2.toFloatBits();
        vertices[Batch.C3] = c3.toFloatBits();
        vertices[Batch.C4] = c4.toFloatBits();
    }
}
