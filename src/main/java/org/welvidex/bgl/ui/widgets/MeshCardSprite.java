package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.NumberUtils;

import java.util.Arrays;

import org.welvidex.ebone.Movable;

import com.badlogic.gdx.Gdx;

/**
 * Logical sprite actor which draws polygon based cards, with sub-passes
 */
public final class MeshCardSprite extends Movable {

    public final WidgetConfig source;
    // Cached vertices of passes, processed with transformations and tint
    public final float[][] vertexCache;
    /**
     * true means this pass's positions must be retransformed on the next draw. onMoved sets every
     * entry.
     */
    public final boolean[] dirtyPasses;
    // Scratch colors used to tint vertices
    public final Color tmpColorA = new Color(), tmpColorB = new Color();

    /**
     * Creates a sprite with no pass computed yet.
     *
     * @param source the source used as pattern by this instance
     */
    public MeshCardSprite(WidgetConfig source) {
        this.source = source;
        vertexCache = new float[source.frames.length][];
        dirtyPasses = new boolean[source.frames.length];
    }

    /**
     * Creates a sprite with the given passes computed.
     *
     * @param source        the source used as pattern by this instance
     * @param initialPasses names of the passes to compute
     */
    public MeshCardSprite(WidgetConfig source, String... initialPasses) {
        this(source);
        // Compute wanted vertices as specified in constructor
        for (int p = 0; p < initialPasses.length; p++) {
            int i = 0;
            // Linear search by pass name. An unknown name is logged along with the list of
            // available passes, and the remaining names are still processed.
            while (i < source.frames.length && !source.frames[i].name.equals(initialPasses[p])) {
                i++;
            }
            if (i < source.frames.length) {
                computePass(i);
            } else {
                String availables = "";
                for (int av = 0; av < source.frames.length; av++) {
                    availables = new StringBuilder().append(availables).append(av == 0 ? "" : ", ").append("'").append(source.frames[av].name).append("'").toString();
                }

                Gdx.app.error("MeshSprite", "Failed to find pass '" + initialPasses[p] + "'." + " Available pass are : " + availables);
            }
        }

    }


    public final void drawPasses(Batch batch) {

        // The batch color is used as the tint for every computed pass.
        final Color fColor = batch.getColor();
        for (int i = 0, len = source.frames.length; i < len; i++) {
            if (vertexCache[i] == null)
                continue; // Skip this pass

            float[] vertices;       // Cached vertices : used to create new ones if dirty
            float[] rawVertice = source.frames[i].vertices; // Original vertices : use as pattern
            Color tmp;

            // Tint clip, update colors of vertices if color changed since last update
            tmp = tmpColorB;
            tmp.set(fColor);
            // White means no tint. Raw colors are restored only if the first vertex color shows
            // that a tint was applied earlier.
            if (Color.WHITE.equals(tmp)) {
                vertices = vertexCache[i];
                if (vertices[Batch.C1] != rawVertice[Batch.C1]) {
                    // Vertices are 5 floats (x, y, color, u, v), so index 2 onward in steps of 5
                    // visits each color.
                    for (int j = 2; j < vertices.length; j += 5) {
                        vertices[j] = rawVertice[j];
                    }
                }
            } else {
                vertices = vertexCache[i];
                int lastColor = NumberUtils.floatToIntColor(rawVertice[Batch.C1]);
                Color.abgr8888ToColor(tmpColorA, lastColor);
                tmpColorA.mul(tmp);

                // The first vertex's tinted color marks the last tint applied. If it is unchanged,
                // the whole recolor loop is skipped.
                if (vertices[Batch.C1] != tmpColorA.toFloatBits()) {
                    vertices[Batch.C1] = tmpColorA.toFloatBits();
                    for (int j = Batch.C1; j < vertices.length; j += 5) {
                        Color.abgr8888ToColor(tmpColorA, NumberUtils.floatToIntColor(rawVertice[j]));
                        tmpColorA.mul(tmp);
                        vertices[j] = tmpColorA.toFloatBits();
                    }
                }
            }

            if (dirtyPasses[i]) { // If dirty, request new transformation process
                dirtyPasses[i] = false;

                final float[] verticesSource = rawVertice;
                final float[] vert = vertexCache[i];
                final float x = this.x;
                final float y = this.y;
                final float originX = this.originX;
                final float originY = this.originY;

                // Economy check, no need to process rotation and scaling if not needed
                final float scaleX = this.scaleX;
                final float scaleY = this.scaleY;
                final float rotation = this.rotation;

                // Detect transformation, apply the correct one
                if (rotation != 0) {
                    final float cos = MathUtils.cosDeg(rotation);
                    final float sin = MathUtils.sinDeg(rotation);
                    final float localX = x + originX;
                    final float localY = y + originY;

                    if (scaleX == 1 && scaleY == 1) { //rotation only
                        for (int j = 0, len2 = vert.length; j < len2; j += 5) {
                            final float verxTileX = (verticesSource[j] - originX);
                            final float verxTileY = (verticesSource[j + 1] - originY);
                            vert[j] = (localX + cos * verxTileX - sin * verxTileY);
                            vert[j + 1] = (sin * verxTileX + (cos * verxTileY + localY));
                        }
                    } else {//scale and rotation
                        for (int j = 0, len2 = vert.length; j < len2; j += 5) {
                            final float scaledX = (verticesSource[j] - originX) * scaleX;
                            final float scaledY = (verticesSource[j + 1] - originY) * scaleY;
                            vert[j] = (localX + cos * scaledX - sin * scaledY);
                            vert[j + 1] = (sin * scaledX + (cos * scaledY + localY));
                        }
                    }
                } else { // No rotation
                    // With neither rotation nor scale, the origin cancels out and vertices are
                    // only translated.
                    if (scaleX == 1 && scaleY == 1) { //No scale no rotation = translate
                        for (int j = 0, len2 = vert.length; j < len2; j += 5) {
                            vert[j] = (verticesSource[j] + x);
                            vert[j + 1] = (verticesSource[j + 1] + y);
                        }
                    } else { // No rotation with scaling
                        for (int j = 0, len2 = vert.length; j < len2; j += 5) {
                            final float scaledX = (verticesSource[j] - originX) * scaleX;
                            final float scaledY = (verticesSource[j + 1] - originY) * scaleY;
                            vert[j] = (scaledX + (x + originX));
                            vert[j + 1] = (scaledY + (y + originY));
                        }
                    }
                }
            }

            // Only a PolygonBatch draws anything. Other batch types still update the cache but
            // draw nothing.
            if (batch instanceof PolygonBatch) {
                PolygonBatch nervBatch = (PolygonBatch) batch;
                short[] indices = source.frames[i].indices;
                nervBatch.draw(source.model, vertexCache[i], 0, vertexCache[i].length, indices, 0,
                        indices.length);
            }
        }

    }

    public final void computeAllPasses() {
        for (int i = 0; i < source.frames.length; i++) {
            computePass(i);
        }
    }

    /**
     * Allocates the cache only on the first call; later calls do nothing. Color and texture
     * coordinates are copied, and positions stay zero until the next draw transforms them.
     */
    public final void computePass(final int p) {

        if (vertexCache[p] == null) { // Initializes lazily

            vertexCache[p] = new float[source.frames[p].vertices.length];
            // Copy color and texture coordinates
            for (int i = 0, len = this.vertexCache[p].length; i < len; i += 5) {
                vertexCache[p][i + Batch.C1] = source.frames[p].vertices[i + Batch.C1];
                vertexCache[p][i + Batch.U1] = source.frames[p].vertices[i + Batch.U1];
                vertexCache[p][i + Batch.V1] = source.frames[p].vertices[i + Batch.V1];
            }
            onMoved(); // Positions are computed on next draw
        }
    }

    @Override
    public final void onMoved() {
        // A single move invalidates every pass, including ones not yet computed, which drawPasses
        // skips.
        Arrays.fill(dirtyPasses, true);
    }

}
