/*
 * A Sprite made from a texture region whose four corners can each be given their own packed color,
 * so the quad is drawn as a gradient.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class FourColorMesh extends Sprite {

    public FourColorMesh(TextureRegion src) {
        super();
        setRegion(src);
    }

    // Sets the packed color of each of the four vertices.
    public final void setColors(Color topLeft, Color topRight, Color bottomLeft, Color bottomRight) {
        float[] verts = getVertices();
        // Indices 2, 7, 12 and 17 are the color slots of Sprite's four 5-float vertices
        // (bottom-left, top-left, top-right, bottom-right); a later setColor call overwrites all
        // four.
        verts[2] = bottomLeft.toFloatBits();
        verts[7] = topLeft.toFloatBits();
        verts[12] = topRight.toFloatBits();
        verts[17] = bottomRight.toFloatBits();
    }
}
