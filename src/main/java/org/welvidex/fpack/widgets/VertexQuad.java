/*
 * Draws one straight segment from (startX, startY) to (endX, endY) as a quad one unit thick,
 * written into the owning GraphWidget's shared vertex array and drawn with its texture region's
 * texture. Points map as (value - offset) * scale, so startX 10, offsetX 4, scaleX 2 gives 12.
 * Variant 0 thickens the segment upward in y, variant 1 rightward in x, and other values draw
 * nothing.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public final class VertexQuad {
    public int variant;
    public boolean enabled;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public Color tint;
    public final GraphWidget renderer;

    public VertexQuad(GraphWidget renderer) {
        this.renderer = renderer;
    }

    public final void drawQuad(Batch batch, float offsetX, float offsetY, float scaleX, float scaleY, float parentAlpha) {
        // The tint is copied into a shared scratch Color so multiplying in parentAlpha leaves tint
        // itself unchanged.
        Color color = GraphWidget.scratchColorA;
        color.set(tint);
        color.a *= parentAlpha;
        float packed = color.toFloatBits();
        GraphWidget r = renderer;
        if (variant == 0) {
            float[] vs = r.vertices;
            vs[Batch.X1] = (startX - offsetX) * scaleX;
            vs[Batch.Y1] = (startY - offsetY) * scaleY;
            vs[Batch.C1] = packed;
            vs[Batch.X2] = (startX - offsetX) * scaleX;
            vs[Batch.Y2] = (startY - offsetY) * scaleY + 1f;
            vs[Batch.C2] = packed;
            vs[Batch.X3] = (endX - offsetX) * scaleX;
            vs[Batch.Y3] = (endY - offsetY) * scaleY + 1f;
            vs[Batch.C3] = packed;
            vs[Batch.X4] = (endX - offsetX) * scaleX;
            vs[Batch.Y4] = (endY - offsetY) * scaleY;
            vs[Batch.C4] = packed;
            // The 20 floats are four vertices of five floats each; only position and colour slots
            // are written here, so texture coordinates are whatever the renderer's array already
            // holds.
            batch.draw(r.textureRegion.getTexture(), vs, 0, 20);
        } else if (variant == 1) {
            float[] vs = r.vertices;
            vs[Batch.X1] = (startX - offsetX) * scaleX;
            vs[Batch.Y1] = (startY - offsetY) * scaleY;
            vs[Batch.C1] = packed;
            vs[Batch.X2] = (startX - offsetX) * scaleX + 1f;
            vs[Batch.Y2] = (startY - offsetY) * scaleY;
            vs[Batch.C2] = packed;
            vs[Batch.X3] = (endX - offsetX) * scaleX + 1f;
            vs[Batch.Y3] = (endY - offsetY) * scaleY;
            vs[Batch.C3] = packed;
            vs[Batch.X4] = (endX - offsetX) * scaleX;
            vs[Batch.Y4] = (endY - offsetY) * scaleY;
            vs[Batch.C4] = packed;
            batch.draw(r.textureRegion.getTexture(), vs, 0, 20);
        }
    }
}
