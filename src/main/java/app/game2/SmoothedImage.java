/*
 * A SolidImage mesh whose vertices carry an extra smoothing attribute. update() refills the
 * smoothing values from the accumulated scale and rotation of the part chain, the shared zoom
 * holder and the current alpha, then lets SolidImage finish. Clones made through newInstance keep
 * the flags, scale, edge width and the same zoom holder, attached to a new parent part.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.ebone.SolidImage;
import org.welvidex.ebone.SpritePart;

public final class SmoothedImage extends SolidImage {


    /**
     * Adds a four-component a_smoothing attribute after position, color and one texture coordinate
     * set.
     */
    public static final com.badlogic.gdx.graphics.VertexAttributes VERTEX_ATTRIBUTES = new com.badlogic.gdx.graphics.VertexAttributes(new com.badlogic.gdx.graphics.VertexAttribute(1, 3, "a_position", 0), new com.badlogic.gdx.graphics.VertexAttribute(4, 4, "a_color", 0),
            new com.badlogic.gdx.graphics.VertexAttribute(16, 2, "a_texCoord0", 0), new com.badlogic.gdx.graphics.VertexAttribute(32, 4, "a_smoothing", 0));


    /**
     * Scale applied to the smoothing width.
     */
    public float scale = 1.0f;

    /**
     * Divisor applied to the smoothing width.
     */
    public final int edgeWidth;

    /**
     * Enables the alpha smoothing and the zoom-driven updates.
     */
    public final boolean animated;

    public final boolean mirrored;

    public final boolean upright;

    public FloatValueHolder zoom;

    /**
     * lastTime starts at -1, which no frame delta equals, so the first update always recomputes.
     */
    public float lastWidth = 0f, lastTime = -1f;

    /**
     * @param zoom     zoom factor
     * @param part     the part in use
     * @param texture  the texture
     * @param shader   the shader in use
     * @param indices  vertex indices
     * @param vertices the raw vertices data
     * @param uvs      the texture data
     * @param colors   the rgb values
     */
    public SmoothedImage(FloatValueHolder zoom,
                         SpritePart part,
                         com.badlogic.gdx.graphics.Texture texture, com.badlogic.gdx.graphics.glutils.ShaderProgram shader, short[] indices,
                         float[] vertices, float[] uvs, Color[] colors,
                         boolean animated,
                         boolean mirrored,
                         boolean upright) {
        super(VERTEX_ATTRIBUTES, part, texture, shader, indices, vertices, uvs, colors);
        this.animated = animated;
        this.mirrored = mirrored;
        this.upright = upright;

        this.zoom = zoom;
        this.edgeWidth = 8;
    }

    /**
     * src must be a SmoothedImage, otherwise the cast throws; lastWidth and lastTime are not
     * copied and start fresh.
     */
    public SmoothedImage(SolidImage src, SpritePart parent) {
        super(src, parent);
        SmoothedImage image = (SmoothedImage) src;
        this.animated = image.animated;
        this.mirrored = image.mirrored;
        this.upright = image.upright;
        this.zoom = image.zoom;
        this.scale = image.scale;
        this.edgeWidth = image.edgeWidth;
    }

    @Override
    public final SolidImage newInstance(SpritePart[] oldRoot, SpritePart[] newRoot, int partIndex) {
        return new SmoothedImage(this, newRoot[partIndex]);
    }

    @Override
    public final void update() {

        float time = com.badlogic.gdx.Gdx.graphics.getDeltaTime();
        // Recomputes when animated and the zoom changed, when the frame delta differs from the
        // last one seen, or when either of the two low dirty bits is set; && binds tighter than
        // ||.
        if (animated && lastWidth != zoom.getValue() || time != lastTime || (dirtyAttributes & 1) != 0 || (dirtyAttributes & 2) != 0) {
            lastTime = time;
            SpritePart part = parent;
            float scaleX = 1f, rotation = 0f;

            // Multiplies the horizontal scales and adds the rotations of every part up to the
            // root.
            while (part != null) {
                scaleX *= part.getScaleX();
                rotation += part.getRotation();
                part = part.getParent();
            }
            if (upright)
                rotation = 0f;

            if (mirrored) {
                //Flip texCoord if scaleX<0
                //a---b
                //|   |
                //d---c
                if (scaleX < 0 ? vertices[4] < vertices[vertexSize + 4] : vertices[vertexSize + 4] < vertices[4]) {
                    float tx = vertices[vertexSize + 4];
                    vertices[vertexSize + 4] = vertices[4];
                    vertices[4] = tx;
                }
                vertices[vertexSize * 2 + 4] = vertices[vertexSize + 4];
                vertices[vertexSize * 3 + 4] = vertices[4];
            }
            float gradWidth = 0.25f;
            // The horizontal scale keeps its sign but is held at a size of at least 0.25: scaleX
            // -0.1 becomes -0.25, giving 0.25 / (8 × -0.25) = -0.125 with scale 1.
            if (scaleX < 0f) {
                if (scaleX > -gradWidth)
                    scaleX = -gradWidth;
            } else if (scaleX < gradWidth)
                scaleX = gradWidth;

            // For example, scale 1, edgeWidth 8 and scaleX 1 give 0.25 / 8 = 0.03125.
            gradWidth = scale * gradWidth / (edgeWidth * scaleX);

            // Zoom is clamped to 1..2 and multiplied by 4; with zoom 1.5, rotation 0 and a
            // 512-wide texture, rx = 6 / 512 ≈ 0.0117.
            float zoomf = MathUtils.clamp(zoom.getValue(), 1f, 2f) * 4f,
                    rx = zoomf * (MathUtils.cosDeg(rotation) - MathUtils.sinDeg(rotation)) / texture.getWidth(),
                    ry = zoomf * (MathUtils.cosDeg(rotation) + MathUtils.sinDeg(rotation)) / texture.getHeight();
            float alphaSmooth = animated ? 0.25f * currentColor.a : 0f;
            int limit = vertices.length;

            // Each vertex gets the width, the alpha term, and slots 8 and 9 set to slots 4 and 5
            // shifted back by rx and ry.
            for (int offset = 0; offset < limit; offset += vertexSize) {
                vertices[offset + 6] = gradWidth;
                vertices[offset + 7] = alphaSmooth;
                vertices[offset + 8] = vertices[offset + 4] - rx;
                vertices[offset + 9] = vertices[offset + 5] - ry;
            }
        }
        // This runs after the check above, which compared against the old lastWidth, so an
        // animated image sees the zoom change in the same frame; slot 2 of every vertex then holds
        // the zoom.
        if (lastWidth != zoom.getValue()) {
            lastWidth = zoom.getValue();
            int offset = 0, limit = vertices.length;
            while (offset < limit) {
                vertices[offset + 2] = lastWidth;
                offset += vertexSize;
            }
        }

        super.update();
    }


}
