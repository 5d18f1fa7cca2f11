/*
 * Collects textured 2D geometry from many draw calls into one CPU-side vertex array and one short
 * index array, then sends them to a single Mesh as one GL_TRIANGLES call, for any vertex layout
 * that has a position attribute. Callers bracket draws with begin() and end(). Each draw converts
 * its quad, polygon region or raw vertices into the configured layout through pushVertex, or
 * copies them directly when the layout is the default one. A flush happens whenever the texture
 * changes, the buffers would overflow, or the matrices, shader, blending or draw order change. The
 * active shader is the override shader if set, else the custom shader, else the default one.
 */
package org.welvidex.ebone;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;

import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Implements libGDX's PolygonBatch contract, so it can be handed to code written for the stock
 * sprite and polygon batches while using an arbitrary vertex layout.
 */
public class GenericPolygonBatch implements PolygonBatch {
    private static final boolean LOG_NEW_DISPOSE = true;
    /**
     * Directory prefix that logLeaks joins directly with the file name "batch leaks.txt", so it
     * needs a trailing separator.
     */
    public static String LOG_NEW_PATH = "D:\\Programmes\\ExampleStudio\\FPack\\";
    /**
     * Its values are written one per line by logLeaks; an empty map makes logLeaks delete the
     * output file instead.
     */
    private static final HashMap<String, String> logNew = new HashMap<>();

    // usage flags: 1 = position, 4 = packed color, 16 = texture coordinates
    public static final VertexAttributes DEFAULT_ATTRIBUTES = new VertexAttributes(
            new VertexAttribute(1, 2, "a_position", 0),
            new VertexAttribute(4, 4, "a_color", 0),
            new VertexAttribute(16, 2, "a_texCoord0", 0));

    /**
     * Reciprocals of the current texture's pixel size, set in switchTexture, used to turn pixel
     * source rectangles into UV coordinates.
     */
    private float invTexWidth = 0;
    private float invTexHeight = 0;

    /**
     * True between begin() and end(); every draw method checks it, and the matrix, shader and
     * draw-order setters only flush and re-upload while it is set.
     */
    private boolean drawing;

    private final Matrix4 transformMatrix = new Matrix4();
    private final Matrix4 projectionMatrix = new Matrix4();
    /**
     * Holds projection times transform, rebuilt in setupMatrices and uploaded as u_projTrans.
     */
    private final Matrix4 combinedMatrix = new Matrix4();

    /**
     * Read at flush time, so it applies to the whole batch being flushed rather than to single
     * draws.
     */
    private boolean blendingDisabled;
    /**
     * A value of -1 in blendSrcFunc makes flush skip glBlendFuncSeparate and leave the GL blend
     * functions as they are.
     */
    private int blendSrcFunc = GLES20.GL_SRC_ALPHA;
    private int blendDstFunc = GLES20.GL_ONE_MINUS_SRC_ALPHA;
    private int blendSrcFuncAlpha = GLES20.GL_SRC_ALPHA;
    private int blendDstFuncAlpha = GLES20.GL_ONE_MINUS_SRC_ALPHA;

    /**
     * Unpacked mirror of colorPacked; the color setters keep both in sync, and only the packed
     * float is written into vertices.
     */
    private final Color color = new Color(1, 1, 1, 1);

    /**
     * Packed ABGR color written into the color slot of every vertex pushed until the color
     * changes.
     */
    float colorPacked = Color.WHITE_FLOAT_BITS;

    private Mesh mesh;

    /**
     * Interleaved vertex data in the configured layout; vertexIndex counts floats, not vertices.
     */
    private final float[] vertices;
    /**
     * Index data; triangleIndex counts indices, so three entries make one triangle.
     */
    private final short[] triangles;

    private int vertexIndex;
    private int triangleIndex;

    /**
     * Texture of the queued geometry; null after end(), so the first draw after the next begin()
     * always goes through switchTexture.
     */
    private Texture lastTexture;

    private final ShaderProgram shader;
    private ShaderProgram customShader;
    private ShaderProgram overrideShader;

    /**
     * Set only when the constructor created the default shader itself; dispose releases the
     * default shader only in that case.
     */
    private boolean ownsShader;

    /**
     * When set, flush reverses the order of the queued triangles before rendering.
     */
    private boolean reverseDrawOrder = false;


    /**
     * Reset by begin(), so it counts the flushes of one begin/end pair; totalRenderCalls is never
     * reset here.
     */
    public int renderCalls = 0;
    public int totalRenderCalls = 0;
    /**
     * Largest index count (not triangle count) seen by any flush.
     */
    public int maxTrianglesInBatch = 0;

    /**
     * Resolves the shader precedence: override shader first, then custom shader, then the default
     * one.
     */
    private ShaderProgram getActiveShader() {
        return overrideShader != null ? overrideShader : customShader != null ? customShader : shader;
    }

    /**
     * Template vertex of vertexSize floats copied into each vertex of a non-default layout, so
     * attributes that pushVertex does not write get the values set through setDefault.
     */
    private final float[] defaults;
    /**
     * Floats per vertex; derived from the layout's byte size in the constructor.
     */
    private final int vertexSize;
    /**
     * Floats for a four-vertex quad, used by the quad draws to check remaining space.
     */
    private final int spriteSize;
    /**
     * True when the layout equals DEFAULT_ATTRIBUTES, whose five floats are x, y, packed color, u,
     * v in that order; this lets raw 5-float input be copied with System.arraycopy.
     */
    private final boolean isDefaultVA;
    /**
     * Float offsets of each attribute within one vertex; uIdx, vIdx and cIdx are -1 when the
     * layout lacks texture coordinates or color.
     */
    private final int xIdx, yIdx, uIdx, vIdx, cIdx;
    private final boolean hasColor, hasTexCoord;


    /**
     * Defaults to 2000 vertices and, through the three-argument constructor, 4000 triangles, with
     * a default shader created here.
     */
    public GenericPolygonBatch(VertexAttributes config) {
        this(config, 2000, null);
    }

    /**
     * Reserves twice as many triangles as vertices, which is exactly what quads need: four
     * vertices and two triangles each.
     */
    public GenericPolygonBatch(VertexAttributes config, int size) {
        this(config, size, size * 2, null);
    }

    public GenericPolygonBatch(VertexAttributes config, int size, ShaderProgram shader) {
        this(config, size, size * 2, shader);
    }

    /**
     * Derives the float layout from the vertex attributes, allocates the CPU buffers and a Mesh of
     * matching size, and picks or creates the default shader.
     */
    public GenericPolygonBatch(VertexAttributes config, int maxVertices, int maxTriangles, ShaderProgram defaultShader) {

        // Indices are stored as shorts, so no vertex number may exceed Short.MAX_VALUE.
        final int maxVerticesLimit = Short.MAX_VALUE;
        if (maxVertices > maxVerticesLimit)
            throw new IllegalArgumentException("Can't have more than " + maxVerticesLimit + " vertices per batch: " + maxVertices);

        // VertexAttributes.vertexSize is in bytes; for DEFAULT_ATTRIBUTES it is 8 for position, 4
        // for the packed color and 8 for texture coordinates, 20 bytes or 5 floats, so spriteSize
        // becomes 20.
        vertexSize = config.vertexSize / 4;
        spriteSize = vertexSize * 4;
        isDefaultVA = DEFAULT_ATTRIBUTES.equals(config);
        VertexAttribute ac = config.findByUsage(4);
        VertexAttribute at = config.findByUsage(16);
        // A layout without a position attribute leaves ap null and fails on the next line with a
        // NullPointerException.
        VertexAttribute ap = config.findByUsage(1);
        // Attribute offsets are in bytes, so dividing by 4 gives float slots; in the default
        // layout x and y land at 0 and 1, color at 2, u and v at 3 and 4.
        xIdx = ap.offset / 4;
        yIdx = xIdx + 1;
        // The assignment inside the condition sets hasTexCoord and chooses between real offsets
        // and -1 in one step; the color branch below works the same way.
        if (hasTexCoord = at != null) {
            vIdx = (uIdx = at.offset / 4) + 1;
        } else {
            uIdx = vIdx = -1;
        }
        if (hasColor = ac != null) {
            cIdx = ac.offset / 4;
        } else {
            cIdx = -1;
        }

        // Starts as all zeros, so extra attributes of a custom layout receive 0 until setDefault
        // is called.
        defaults = new float[vertexSize];

        // Copies the attributes out of the VertexAttributes iterable into an array for the Mesh
        // constructor.
        VertexAttribute[] ga = java.util.stream.StreamSupport.stream(config.spliterator(), false).toArray(VertexAttribute[]::new);
        VertexAttribute[] newVA = new VertexAttribute[ga.length];
        for (int a = 0; a < ga.length; ++a) newVA[a] = ga[a];
        // The mesh is created non-static because flush rewrites its vertices and indices every
        // time.
        this.mesh = new Mesh(false, maxVertices, maxTriangles * 3, newVA);
        // The CPU arrays have the same capacity as the mesh, so whatever fits here also fits in
        // the mesh.
        vertices = new float[maxVertices * vertexSize];
        triangles = new short[maxTriangles * 3];

        // A null shader means the batch builds its own default shader and takes ownership of it
        // for dispose.
        if (defaultShader == null) {
            shader = SpriteBatch.createDefaultShader();
            ownsShader = true;
        } else
            shader = defaultShader;

        // The initial projection maps one unit to one screen pixel with the origin at the lower
        // left; setProjectionMatrix replaces it.
        projectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Writes one vertex at vertexIndex and advances it by vertexSize; c, u and v are dropped when
     * the layout has no slot for them.
     */
    private void pushVertex(float x, float y, float c, float u, float v) {
        // In the default layout all five floats are overwritten below, so the template copy is
        // only needed for layouts that have extra or missing slots.
        if (!isDefaultVA) {
            System.arraycopy(defaults, 0, vertices, vertexIndex, vertexSize);
        }
        vertices[vertexIndex + xIdx] = x;
        vertices[vertexIndex + yIdx] = y;
        if (hasColor) vertices[vertexIndex + cIdx] = c;
        if (hasTexCoord) {
            vertices[vertexIndex + uIdx] = u;
            vertices[vertexIndex + vIdx] = v;
        }
        vertexIndex += vertexSize;
    }

    private void setupMatrices() {

        // Projection is multiplied on the left, so the transform is applied to vertices first and
        // the projection second.
        combinedMatrix.set(projectionMatrix).mul(transformMatrix);

        ShaderProgram p = getActiveShader();

        // This is uploaded to the active shader only, which is why every shader change re-runs
        // this method.
        p.setUniformMatrix("u_projTrans", combinedMatrix);

        // Points the u_texture sampler at texture unit 0, the unit used by Texture.bind() in
        // flush; shaders without that uniform skip this.
        int loc = p.getUniformLocation("u_texture");
        if (loc != -1) {
            p.bind();
            GLES20.glUniform1i(loc, 0);
        }
    }

    /**
     * Queued geometry refers to the old texture, so it is flushed before lastTexture changes;
     * after this the buffers are empty and the capacity checks in the draw methods can be skipped.
     */
    private void switchTexture(Texture texture) {
        flush();
        lastTexture = texture;
        // These reciprocals feed the pixel-rectangle draws; for a 256-pixel-wide texture
        // invTexWidth is 1/256, so srcX 64 gives u = 0.25.
        invTexWidth = 1.0f / texture.getTextureData().getWidth();
        invTexHeight = 1.0f / texture.getTextureData().getHeight();
    }


    @Override
    public void begin() {
        // Begins the active shader and uploads the matrices, so begin() has to come before any
        // draw.
        if (drawing) throw new IllegalStateException("PolygonSpriteBatch.end must be called before begin.");
        renderCalls = 0;

        getActiveShader().begin();
        setupMatrices();

        drawing = true;
    }

    /**
     * The index is a float slot within one vertex, not an attribute number; for example, with an
     * extra float at slot 5, setDefault(5, 0.5f) makes every later vertex carry 0.5 there.
     */
    public void setDefault(int a, float v) {
        defaults[a] = v;
    }

    public float getDefault(int a) {
        return defaults[a];
    }

    @Override
    public void setPackedColor(float packedColor) {
        // Unpacks the packed float into color so that getColor matches what vertices will receive.
        Color.abgr8888ToColor(color, this.colorPacked = packedColor);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        this.color.set(r, g, b, a);
        this.colorPacked = this.color.toFloatBits();
    }

    @Override
    public void setColor(Color color) {
        this.color.set(color);
        this.colorPacked = color.toFloatBits();
    }

    @Override
    public void end() {
        // Renders any pending geometry before leaving drawing mode.
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before end.");
        if (vertexIndex > 0) flush();
        // Clearing the texture makes the next draw re-run switchTexture, which also recomputes
        // invTexWidth and invTexHeight.
        lastTexture = null;
        drawing = false;

        // Blending is switched off whenever the batch has it enabled.
        if (isBlendingEnabled())
            GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Causes any pending sprites to be rendered, without ending the PolygonSpriteBatch.
     */
    @Override
    public void flush() {
        // An empty batch returns here without touching GL or the render counters.
        if (vertexIndex == 0) return;
        renderCalls++;
        totalRenderCalls++;
        int triangleCount = this.triangleIndex;
        if (triangleCount > maxTrianglesInBatch) maxTrianglesInBatch = triangleCount;
        GLTexture texture = lastTexture;
        // Binds to the active unit, which setupMatrices mapped to u_texture.
        if (texture != null) texture.bind();
        Mesh mesh = this.mesh;
        // Only the filled part of the arrays is uploaded: vertexIndex floats and triangleIndex
        // indices.
        mesh.setVertices(vertices, 0, vertexIndex);
        if (reverseDrawOrder) {
            // Swaps whole triangles, three indices at a time, from both ends toward the middle;
            // with 12 indices it swaps the triangles at 0 and 9, then 3 and 6, and stops when i
            // reaches 6 and j 3. Later triangles now draw first, so overlapping geometry ends up
            // reversed.
            for (int i = 0, j = triangleCount - 3; i < j; i += 3, j -= 3) {
                short temp = triangles[j];
                triangles[j] = triangles[i];
                triangles[i] = temp;
                temp = triangles[j + 1];
                triangles[j + 1] = triangles[i + 1];
                triangles[i + 1] = temp;
                temp = triangles[j + 2];
                triangles[j + 2] = triangles[i + 2];
                triangles[i + 2] = temp;
            }
        }
        mesh.setIndices(triangles, 0, triangleIndex);
        // Blend state is set per flush, so blending changes must flush first, which the blending
        // setters do.
        if (blendingDisabled) {
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            GLES20.glEnable(GLES20.GL_BLEND);
            if (blendSrcFunc != -1) GLES20.glBlendFuncSeparate(blendSrcFunc, blendDstFunc, blendSrcFuncAlpha, blendDstFuncAlpha);
        }

        // The count passed is the index count, and the final true lets the mesh bind the shader's
        // attributes for this call.
        mesh.render(getActiveShader(), GLES20.GL_TRIANGLES, 0, triangleCount, true);


        // Resetting both counters starts a new batch with the same texture still bound in
        // lastTexture.
        vertexIndex = triangleIndex = 0;
    }

    /**
     * Disables blending. Pending sprites are flushed first.
     */
    @Override
    public void disableBlending() {
        // The flush makes the geometry already queued render with blending still on.
        flush();
        blendingDisabled = true;
    }

    @Override
    public void dispose() {
        // The mesh is always released; the shader only if the constructor created it.
        mesh.dispose();
        if (ownsShader && shader != null) shader.dispose();
    }

    /**
     * Draws a polygon region unscaled with its local origin at x, y. Region vertices are pairs of
     * x, y floats, so the vertex count is half the array length.
     */
    public void draw(PolygonRegion pregion, float x, float y) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] triangles = this.triangles;
        short[] regionTriangles = pregion.getTriangles();
        int regionTrianglesLength = regionTriangles.length;

        float[] regionVertices = pregion.getVertices();
        int regionVerticesLength = regionVertices.length;

        Texture texture = pregion.getRegion().getTexture();
        // After a texture switch the buffers are empty; with the same texture, a flush makes room
        // if the region's indices or its floats (vertex pairs times vertexSize) would not fit.
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + regionTrianglesLength > triangles.length ||
                vertexIndex + regionVerticesLength * vertexSize / 2 > vertices.length) {
            flush();
        }
        int triangleIndex = this.triangleIndex;
        int vertexIndex = this.vertexIndex;
        // Region indices start at 0, so each is shifted by the number of vertices already queued;
        // with 10 vertices queued, region index 2 becomes 12.
        int offset = vertexIndex / vertexSize;
        for (int i = 0; i < regionTrianglesLength; ++i) {
            triangles[triangleIndex++] = (short) (regionTriangles[i] + offset);
        }
        this.triangleIndex = triangleIndex;
        float c = colorPacked;
        // Steps over x, y pairs; the texture coordinate array is read at the same positions, so it
        // is expected to have the same length as the vertex array.
        for (int i = 0; i < regionVerticesLength; i += 2) {
            pushVertex(
                    x + regionVertices[i],
                    y + regionVertices[i + 1],
                    c,
                    pregion.getTextureCoords()[i],
                    pregion.getTextureCoords()[i + 1]);

        }
    }

    /**
     * Scales the polygon region so that its region size maps to scaleX by scaleY units; passing
     * the region's own pixel size draws it unscaled.
     */
    public void draw(
            PolygonRegion pregion, float x, float y,
            float scaleX, float scaleY) {

        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] triangles = this.triangles;
        short[] regionTriangles = pregion.getTriangles();
        int regionTrianglesLength = regionTriangles.length;
        float[] regionVertices = pregion.getVertices();
        int regionVerticesLength = regionVertices.length;

        final TextureRegion dw = pregion.getRegion();
        Texture texture = dw.getTexture();
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + regionTrianglesLength > triangles.length ||
                vertexIndex + regionVerticesLength * vertexSize / 2 > vertices.length) {
            flush();
        }

        int triangleIndex = this.triangleIndex;
        int vertexIndex = this.vertexIndex;
        int offset = vertexIndex / vertexSize;
        for (int i = 0, n = regionTriangles.length; i < n; ++i) {
            triangles[triangleIndex++] = (short) (regionTriangles[i] + offset);
        }
        this.triangleIndex = triangleIndex;
        float c = this.colorPacked;

        // Factors relative to the region's pixel size: a 64-pixel-wide region with scaleX 128
        // gives scale_x = 2, doubling every x coordinate.
        float scale_x = scaleX / dw.getRegionWidth();
        float scale_y = scaleY / dw.getRegionHeight();

        for (int i = 0; i < regionVerticesLength; i += 2) {
            pushVertex(
                    x + regionVertices[i] * scale_x,
                    y + regionVertices[i + 1] * scale_y,
                    c,
                    pregion.getTextureCoords()[i],
                    pregion.getTextureCoords()[i + 1]);

        }
    }

    /**
     * Transforms each polygon vertex by a size scale, an origin shift, a second scale and a
     * rotation of r degrees about the point x + originX, y + originY.
     */
    public void draw(
            PolygonRegion pregion, float x, float y,
            float originX, float originY,
            float scaleX, float scaleY,
            float scale_x, float scale_y,
            float r) {

        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] triangles = this.triangles;
        short[] regionTriangles = pregion.getTriangles();
        int regionTrianglesLength = regionTriangles.length;
        float[] regionVertices = pregion.getVertices();
        int regionVerticesLength = regionVertices.length;

        final TextureRegion dw = pregion.getRegion();
        final Texture texture = dw.getTexture();
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + regionTrianglesLength > triangles.length ||
                vertexIndex + regionVerticesLength * vertexSize / 2 > vertices.length) {
            flush();
        }
        int triangleIndex = this.triangleIndex;
        int vertexIndex = this.vertexIndex;
        int offset = vertexIndex / vertexSize;
        for (int i = 0, n = regionTriangles.length; i < n; ++i) {
            triangles[triangleIndex++] = (short) (regionTriangles[i] + offset);
        }
        this.triangleIndex = triangleIndex;
        float c = this.colorPacked;

        // World position of the origin; every transformed vertex is finally offset by this point.
        float srcx = x + originX;
        float srcy = y + originY;
        // As in the two-scale overload, scaleX and scaleY are target sizes divided by the region's
        // pixel size.
        float scalex = scaleX / dw.getRegionWidth();
        float scaley = scaleY / dw.getRegionHeight();

        final float cosDeg = MathUtils.cosDeg(r);
        final float sinDeg = MathUtils.sinDeg(r);

        for (int i = 0; i < regionVerticesLength; i += 2) {
            // Each vertex is fitted to size, moved so the origin is at 0, scaled by scale_x and
            // scale_y, then rotated with the standard 2D rotation matrix and moved to srcx, srcy.
            // With r = 90, cos is 0 and sin is 1, so a local point (u, v2) = (10, 0) ends at
            // (srcx, srcy + 10).
            float u = (regionVertices[i] * scalex - originX)*scale_x;
            float v2 = (regionVertices[i + 1] * scaley - originY)*scale_y;
            float fx = cosDeg * u - sinDeg * v2 + srcx;
            float fy = sinDeg * u + cosDeg * v2 + srcy;
            pushVertex(fx, fy, c, pregion.getTextureCoords()[i], pregion.getTextureCoords()[i + 1]);
        }
    }

    /**
     * Draws a region with the bottom left corner at x,y having the width and height of the region.
     */
    @Override
    public void draw(TextureRegion region, float x, float y) {
        // Uses the region's pixel size as the drawn size.
        draw(region, x, y, region.getRegionWidth(), region.getRegionHeight());
    }

    /**
     * Draws a region with the bottom left corner at x,y having the width and height of the texture.
     */
    public void draw(Texture texture, float x, float y) {
        // Uses the texture's pixel size as the drawn size.
        draw(texture, x, y, texture.getTextureData().getWidth(), texture.getTextureData().getHeight());
    }

    /**
     * Draws a rectangle with the bottom left corner at x,y and stretching the region to cover the given width and height.
     */
    @Override
    public void draw(TextureRegion region, float x, float y, float width, float height) {
        // The quad draws share one pattern: switch texture or make room for 6 indices and
        // spriteSize floats, write two triangles, then push four vertices.
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        Texture texture = region.getTexture();
        int spriteSize = this.spriteSize;
        float[] vertices = this.vertices;
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + 6 > triangles.length || vertexIndex + spriteSize > vertices.length) {
            flush();
        }

        // First vertex number of this quad; vertices are pushed in the order bottom-left,
        // top-left, top-right, bottom-right, so the index pattern 0,1,2 and 2,3,0 splits the quad
        // along its bottom-left to top-right diagonal.
        short v = (short) ((vertexIndex) / vertexSize);
        short[] triangles = this.triangles;
        int triangleIndex = this.triangleIndex;
        triangles[triangleIndex++] = v;
        triangles[triangleIndex++] = (short) (v + 1);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 3);
        // The last index is written without a post-increment, so the stored count adds one to
        // reach the full six.
        triangles[triangleIndex] = v;
        this.triangleIndex = triangleIndex + 1;

        float fx2 = x + width;
        float fy2 = y + height;
        // getV is the top edge of the region and getV2 the bottom, so the bottom-left corner gets
        // (u, v2) and the top corners get v3.
        float u = region.getU();
        float v2 = region.getV();
        float u2 = region.getU2();
        float v3 = region.getV2();
        float c = colorPacked;

        pushVertex(x, y, c, u, v2);
        c = colorPacked;
        pushVertex(x, fy2, c, u, v3);
        c = colorPacked;
        pushVertex(fx2, fy2, c, u2, v3);
        c = colorPacked;
        pushVertex(fx2, y, c, u2, v2);
    }

    /**
     * Draws a rectangle with the bottom left corner at x,y and stretching the region to cover the given width and height. The
     * rectangle is offset by originX, originY relative to the origin. Scale specifies the scaling factor by which the rectangle
     * should be scaled around originX, originY. Rotation specifies the angle of counter clockwise rotation of the rectangle around
     * originX, originY.
     */
    @Override
    public void draw(
            TextureRegion region,
            float x, float y,
            float originX, float originY,
            float width, float height,
            float scaleX, float scaleY,
            float r) {

        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        Texture texture = region.getTexture();
        int spriteSize = this.spriteSize;
        float[] vertices = this.vertices;
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + 6 > triangles.length || vertexIndex + spriteSize > vertices.length) {
            flush();
        }

        short v = (short) ((vertexIndex) / vertexSize);
        short[] triangles = this.triangles;
        int triangleIndex = this.triangleIndex;
        triangles[triangleIndex++] = v;
        triangles[triangleIndex++] = (short) (v + 1);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 3);
        triangles[triangleIndex] = v;
        this.triangleIndex = triangleIndex + 1;

        // The rectangle corners are built relative to the origin so scale and rotation happen
        // around it; afterward they are moved back into world space.
        float worldOriginX = x + originX;
        float worldOriginY = y + originY;
        float fx = -originX;
        float fy = -originY;
        float fx2 = width - originX;
        float fy2 = height - originY;
        // Skipping the multiplications is a shortcut only: a scale of 1 leaves the values
        // unchanged.
        if (scaleX != 1 || scaleY != 1) {
            fx *= scaleX;
            fy *= scaleY;
            fx2 *= scaleX;
            fy2 *= scaleY;
        }

        float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
        // The first three corners are rotated; the fourth is completed as a parallelogram because
        // the rotated rectangle keeps its opposite sides equal. For example, with r = 90, fx = 0,
        // fy = 0, fx2 = 2, fy2 = 1, the corners become (0,0), (-1,0), (-1,2), and the fourth is 0
        // + (-1 - (-1)) = 0 for x and 2 - (0 - 0) = 2 for y, giving (0,2).
        if (r != 0) {
            float cos = MathUtils.cosDeg(r);
            float sin = MathUtils.sinDeg(r);

            p1x = cos * fx - sin * fy;
            p1y = sin * fx + cos * fy;

            p2x = cos * fx - sin * fy2;
            p2y = sin * fx + cos * fy2;

            p3x = cos * fx2 - sin * fy2;
            p3y = sin * fx2 + cos * fy2;

            p4x = p1x + (p3x - p2x);
            p4y = p3y - (p2y - p1y);
        } else {
            p1x = fx;
            p1y = fy;

            p2x = fx;
            p2y = fy2;

            p3x = fx2;
            p3y = fy2;

            p4x = fx2;
            p4y = fy;
        }

        p1x += worldOriginX;
        p1y += worldOriginY;
        p2x += worldOriginX;
        p2y += worldOriginY;
        p3x += worldOriginX;
        p3y += worldOriginY;
        p4x += worldOriginX;
        p4y += worldOriginY;

        // Texture coordinates follow the same corner order as the unrotated quad, so the region
        // turns with the rectangle.
        float u = region.getU();
        float v2 = region.getV();
        float u2 = region.getU2();
        float v3 = region.getV2();
        float c = colorPacked;


        pushVertex(p1x, p1y, c, u, v2);
        c = colorPacked;
        pushVertex(p2x, p2y, c, u, v3);
        c = colorPacked;
        pushVertex(p3x, p3y, c, u2, v3);
        c = colorPacked;
        pushVertex(p4x, p4y, c, u2, v2);
    }

    /**
     * Same geometry as the previous overload, but the region's u and v swap roles across the quad:
     * moving up its left edge changes u instead of v. The clockwise flag picks which ends of the
     * region go to which corners.
     */
    public void draw(
            TextureRegion region,
            float x, float y,
            float originX, float originY,
            float width, float height,
            float scaleX, float scaleY,
            float rotation, boolean clockwise) {

        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        Texture texture = region.getTexture();
        int spriteSize = this.spriteSize;
        float[] vertices = this.vertices;
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + 6 > triangles.length || vertexIndex + spriteSize > vertices.length) {
            flush();
        }

        short v = (short) ((vertexIndex) / vertexSize);
        short[] triangles = this.triangles;
        int triangleIndex = this.triangleIndex;
        triangles[triangleIndex++] = v;
        triangles[triangleIndex++] = (short) (v + 1);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 3);
        triangles[triangleIndex] = v;
        this.triangleIndex = triangleIndex + 1;

        float worldOriginX = x + originX;
        float worldOriginY = y + originY;
        float fx = -originX;
        float fy = -originY;
        float fx2 = width - originX;
        float fy2 = height - originY;

        if (scaleX != 1 || scaleY != 1) {
            fx *= scaleX;
            fy *= scaleY;
            fx2 *= scaleX;
            fy2 *= scaleY;
        }

        float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;

        if (rotation != 0) {
            float cos = MathUtils.cosDeg(rotation);
            float sin = MathUtils.sinDeg(rotation);

            p1x = cos * fx - sin * fy;
            p1y = sin * fx + cos * fy;

            p2x = cos * fx - sin * fy2;
            p2y = sin * fx + cos * fy2;

            p3x = cos * fx2 - sin * fy2;
            p3y = sin * fx2 + cos * fy2;

            p4x = p1x + (p3x - p2x);
            p4y = p3y - (p2y - p1y);
        } else {
            p1x = fx;
            p1y = fy;

            p2x = fx;
            p2y = fy2;

            p3x = fx2;
            p3y = fy2;

            p4x = fx2;
            p4y = fy;
        }

        p1x += worldOriginX;
        p1y += worldOriginY;

        p2x += worldOriginX;
        p2y += worldOriginY;

        p3x += worldOriginX;
        p3y += worldOriginY;

        p4x += worldOriginX;
        p4y += worldOriginY;

        float u1, v1, u2, v2;
        // When clockwise, the bottom-left corner takes (U2, V) and the top-right (U, V2).
        // Otherwise they take (U, V2) and (U2, V), the region's own bottom-left and top-right.
        if (clockwise) {
            u1 = region.getU2();
            v1 = region.getV();
            u2 = region.getU();
            v2 = region.getV2();
        } else {
            u1 = region.getU();
            v1 = region.getV2();
            u2 = region.getU2();
            v2 = region.getV();
        }

        float c = colorPacked;
        pushVertex(p1x, p1y, c, u1, v1);
        c = colorPacked;
        pushVertex(p2x, p2y, c, u2, v1);
        c = colorPacked;
        pushVertex(p3x, p3y, c, u2, v2);
        c = colorPacked;
        pushVertex(p4x, p4y, c, u1, v2);
    }

    // x and y are the width and height of the region in the transform's local space
    public void draw(TextureRegion region, float x, float y, Affine2 transform) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        Texture texture = region.getTexture();
        int spriteSize = this.spriteSize;
        float[] vertices = this.vertices;
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + 6 > triangles.length || vertexIndex + spriteSize > vertices.length) {
            flush();
        }

        short v = (short) ((vertexIndex) / vertexSize);
        short[] triangles = this.triangles;
        int triangleIndex = this.triangleIndex;
        triangles[triangleIndex++] = v;
        triangles[triangleIndex++] = (short) (v + 1);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 3);
        triangles[triangleIndex] = v;
        this.triangleIndex = triangleIndex + 1;

        // For example, a transform that only translates by (10, 20), with x = 4 and y = 3, yields
        // corners (10,20), (10,23), (14,23), (14,20).
        float x5 = transform.m02;
        float y5 = transform.m12;
        float x6 = transform.m01 * y + transform.m02;
        float y6 = transform.m11 * y + transform.m12;
        float x7 = transform.m00 * x + transform.m01 * y + transform.m02;
        float y7 = transform.m10 * x + transform.m11 * y + transform.m12;
        float x8 = transform.m00 * x + transform.m02;
        float y8 = transform.m10 * x + transform.m12;

        float u = region.getU();
        float v1 = region.getV();
        float u2 = region.getU2();
        float v2 = region.getV2();
        float c = colorPacked;

        pushVertex(x5, y5, c, u, v1);
        c = colorPacked;
        pushVertex(x6, y6, c, u, v2);
        c = colorPacked;
        pushVertex(x7, y7, c, u2, v2);
        c = colorPacked;
        pushVertex(x8, y8, c, u2, v1);
    }

    /**
     * Draws a rectangle with the bottom left corner at x,y and stretching the texture to cover the given width and height.
     */
    @Override
    public void draw(Texture texture, float x, float y, float width, float height) {

        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        int spriteSize = this.spriteSize;
        float[] vertices = this.vertices;
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + 6 > triangles.length || vertexIndex + spriteSize > vertices.length) {
            flush();
        }

        short v = (short) ((vertexIndex) / vertexSize);
        short[] triangles = this.triangles;
        int triangleIndex = this.triangleIndex;
        triangles[triangleIndex++] = v;
        triangles[triangleIndex++] = (short) (v + 1);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 3);
        triangles[triangleIndex] = v;
        this.triangleIndex = triangleIndex + 1;

        float k = colorPacked, fx2 = x + width, fy2 = y + height;

        // The bottom corners get v = 1 and the top corners v = 0, so the texture is not drawn
        // upside down.
        pushVertex(x, y, k, 0, 1);
        k = colorPacked;
        pushVertex(x, fy2, k, 0, 0);
        k = colorPacked;
        pushVertex(fx2, fy2, k, 1, 0);
        k = colorPacked;
        pushVertex(fx2, y, k, 1, 1);
    }

    /**
     * Takes quads in the 5-floats-per-vertex, 4-vertices-per-quad format, so count / 20 is the
     * number of quads. Index data is generated here, as with the other quad draws.
     */
    @Override
    public void draw(Texture texture, float[] spriteVertices, int offset, int count) {

        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] triangles = this.triangles;
        int verticesLength = vertices.length;
        int sprite_size = this.vertexSize;
        int spriteCount = count / 20;
        // Space needed in this batch's layout: count / 5 vertices times vertexSize. For example,
        // count 40 with vertexSize 7 needs 56 floats and 12 indices.
        int spriteSize = count / 5 * sprite_size;
        int indicesCount = spriteCount * 6;

        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + indicesCount > triangles.length ||
                vertexIndex + spriteSize > verticesLength) {

            flush();
        }

        short v = (short) ((vertexIndex) / vertexSize);
        int triangleIndex = this.triangleIndex;
        int end = triangleIndex + indicesCount;
        while (triangleIndex < end) {
            triangles[triangleIndex++] = v;
            triangles[triangleIndex++] = (short) (v + 1);
            triangles[triangleIndex++] = (short) (v + 2);
            triangles[triangleIndex++] = (short) (v + 2);
            triangles[triangleIndex++] = (short) (v + 3);
            triangles[triangleIndex++] = v;
            v = (short) (v + 4);
        }
        this.triangleIndex = triangleIndex;
        // The default layout matches the input format float for float, so the data is copied
        // unchanged; other layouts repack each 5-float vertex through pushVertex.
        if (isDefaultVA) {
            System.arraycopy(spriteVertices, offset, vertices, vertexIndex, count);
            vertexIndex += count;
        } else {
            for (int i = offset, lim = i + count; i < lim; i += 5) {
                pushVertex(
                        spriteVertices[i],
                        spriteVertices[i + 1],
                        spriteVertices[i + 2],
                        spriteVertices[i + 3],
                        spriteVertices[i + 4]);
            }
        }
    }

    @Override
    public void draw(Texture texture, float[] spriteVertices, int offset, int count,
                     short[] vertexIndices, int vertexIndexOffset, int vertexIndexCount) {

        // Draws arbitrary triangles: the caller gives 5-float vertices and its own indices, which
        // are shifted to the vertices already queued.
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] triangles = this.triangles;
        float[] vertices = this.vertices;
        int sprite_size = this.vertexSize;
        int spriteSize = sprite_size * (count / 5);
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + vertexIndexCount > triangles.length ||
                vertexIndex + spriteSize > vertices.length) {

            flush();
        }

        int triangleIndex = this.triangleIndex;
        // This can still fail after a flush when a single request is larger than the whole batch;
        // the request is then dropped and only the error line below is printed.
        if (triangleIndex + vertexIndexCount <= triangles.length && vertexIndex + spriteSize <= vertices.length) {
            // Number of vertices already queued; for example, 20 floats of default-layout data
            // give 4, so caller index 0 becomes 4.
            int offset2 = vertexIndex / sprite_size;
            for (int i = vertexIndexOffset, n = vertexIndexCount + vertexIndexOffset; i < n; ++i) {
                triangles[triangleIndex++] = (short) (vertexIndices[i] + offset2);
            }
            this.triangleIndex = triangleIndex;
            if (isDefaultVA) {
                System.arraycopy(spriteVertices, offset, vertices, vertexIndex, count);
                vertexIndex += count;
            } else {
                for (int i = offset, lim = i + count; i < lim; i += 5) {
                    pushVertex(
                            spriteVertices[i],
                            spriteVertices[i + 1],
                            spriteVertices[i + 2],
                            spriteVertices[i + 3],
                            spriteVertices[i + 4]);
                }
            }
            return;
        }
        System.err.println("draw request exceed batch capacity: " + vertexIndex + " / " + spriteSize + " / "
                + vertices.length + " / " + (spriteSize + vertexIndex));
    }

    /**
     * Like the 5-float quad draw, but the input is already in this batch's layout, so count is
     * divided by spriteSize and the floats are copied without repacking.
     */
    public void drawVA(Texture texture, float[] vertices, int offset, int count) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] triangles = this.triangles;
        int spriteCount = count / spriteSize;
        int indicesCount = spriteCount * 6;

        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + indicesCount > triangles.length || vertexIndex + count > this.vertices.length) {
            flush();
        }

        int vertexIndex = this.vertexIndex;
        int triangleIndex = this.triangleIndex;
        // Consecutive quads use consecutive groups of four vertices, so v advances by 4 after each
        // set of six indices.
        short v = (short) ((vertexIndex) / vertexSize);
        int end = triangleIndex + indicesCount;
        while (triangleIndex < end) {
            triangles[triangleIndex + 0] = v;
            triangles[triangleIndex + 1] = (short) (v + 1);
            triangles[triangleIndex + 2] = (short) (v + 2);
            triangles[triangleIndex + 3] = (short) (v + 2);
            triangles[triangleIndex + 4] = (short) (v + 3);
            triangles[triangleIndex + 5] = v;
            triangleIndex += 6;
            v = (short) ((int) v + 4);
        }
        this.triangleIndex = triangleIndex;

        System.arraycopy(vertices, offset, this.vertices, vertexIndex, count);
        this.vertexIndex += count;
    }

    /**
     * Indexed variant of drawVA: the caller's vertices are already in this batch's layout and
     * copied as is, and the caller's indices are shifted by the number of vertices already queued.
     */
    public void drawVA(Texture texture, float[] vertices, int offset, int count,
                       short[] vertexIndices, int vertexIndexOffset, int vertexIndexCount) {
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
        short[] triangles = this.triangles;

        float[] cv = this.vertices;

        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + vertexIndexCount > triangles.length ||
                vertexIndex + count > cv.length) {

            flush();
        }

        int triangleIndex = this.triangleIndex;
        // Vertex count already in the batch, so caller index 0 points at the first newly copied
        // vertex.
        int offset2 = vertexIndex / vertexSize;
        for (int i = vertexIndexOffset, n = vertexIndexCount + vertexIndexOffset; i < n; ++i) {

            triangles[triangleIndex++] = (short) (vertexIndices[i] + offset2);
        }
        this.triangleIndex = triangleIndex;

        System.arraycopy(vertices, offset, cv, vertexIndex, count);
        this.vertexIndex += count;
    }

    /**
     * Draws a rectangle with the bottom left corner at x,y and stretching the region to cover the given width and height. The
     * rectangle is offset by originX, originY relative to the origin. Scale specifies the scaling factor by which the rectangle
     * should be scaled around originX, originY. Rotation specifies the angle of counterclockwise rotation of the rectangle around
     * originX, originY.
     */
    public void draw(
            Texture texture, float x, float y,
            float sourceX, float sourceY,
            float originX, float originY,
            float scaleX, float scaleY,
            float rotation, int srcX, int srcY, int srcWidth, int srcHeight,
            boolean flipX, boolean flipY) {

        // sourceX and sourceY act as the rotation and scale origin here, and originX and originY
        // as the drawn width and height. The source rectangle is given in texture pixels.
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] triangles = this.triangles;
        float[] vs = this.vertices;

        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + 6 > triangles.length || vertexIndex + spriteSize > vs.length) {
            flush();
        }

        short v = (short) ((vertexIndex) / vertexSize);
        int triangleIndex = this.triangleIndex;
        triangles[triangleIndex++] = v;
        triangles[triangleIndex++] = (short) (v + 1);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 3);
        triangles[triangleIndex] = v;
        this.triangleIndex = triangleIndex + 1;

        // Relative corners run from -sourceX to originX - sourceX, so the quad covers originX by
        // originY units around the pivot.
        float worldOriginX = x + sourceX;
        float worldOriginY = y + sourceY;
        float fx = -sourceX;
        float fy = -sourceY;
        float fx2 = originX - sourceX;
        float fy2 = originY - sourceY;

        if (scaleX != 1 || scaleY != 1) {
            fx *= scaleX;
            fy *= scaleY;
            fx2 *= scaleX;
            fy2 *= scaleY;
        }

        float p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y;
        if (rotation != 0) {
            float cos = MathUtils.cosDeg(rotation);
            float sin = MathUtils.sinDeg(rotation);

            p1x = cos * fx - sin * fy;
            p1y = sin * fx + cos * fy;
            p2x = cos * fx - sin * fy2;
            p2y = sin * fx + cos * fy2;
            p3x = cos * fx2 - sin * fy2;
            p3y = sin * fx2 + cos * fy2;
            p4x = p1x + (p3x - p2x);
            p4y = p3y - (p2y - p1y);
        } else {
            p1x = fx;
            p1y = fy;
            p2x = fx;
            p2y = fy2;
            p3x = fx2;
            p3y = fy2;
            p4x = fx2;
            p4y = fy;
        }

        p1x += worldOriginX;
        p1y += worldOriginY;
        p2x += worldOriginX;
        p2y += worldOriginY;
        p3x += worldOriginX;
        p3y += worldOriginY;
        p4x += worldOriginX;
        p4y += worldOriginY;

        // Pixel source rectangle to UV: for a 256 by 128 texture with srcX 64, srcWidth 32, srcY 0
        // and srcHeight 64, u = 0.25, u2 = 0.375, v1 = 0.5 and v2 = 0.
        float u = srcX * invTexWidth;
        float v1 = (srcY + srcHeight) * invTexHeight;
        float u2 = (srcX + srcWidth) * invTexWidth;
        float v2 = srcY * invTexHeight;

        // the vertices below take the flipped coordinates, so swap back unless flipping is requested
        if (!flipX) {
            float tmp = u;
            u = u2;
            u2 = tmp;
        }

        if (!flipY) {
            float tmp = v1;
            v1 = v2;
            v2 = tmp;
        }

        float c = colorPacked;


        // The corners receive the u values swapped relative to the other quad draws, which is why
        // the swap above runs when flipX is false.
        pushVertex(p1x, p1y, c, u2, v2);
        c = colorPacked;
        pushVertex(p2x, p2y, c, u2, v1);
        c = colorPacked;
        pushVertex(p3x, p3y, c, u, v1);
        c = colorPacked;
        pushVertex(p4x, p4y, c, u, v2);
    }

    /**
     * Draws a rectangle with the bottom left corner at x,y having the given width and height.
     */
    public void draw(
            Texture texture, float x, float y,
            float width, float height,
            int srcX, int srcY, int srcWidth, int srcHeight,
            boolean flipX, boolean flipY) {

        // Draws a pixel source rectangle stretched to width by height, without scale or rotation,
        // with optional flipping.
        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] triangles = this.triangles;
        float[] vs = this.vertices;
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + 6 > triangles.length || vertexIndex + spriteSize > vs.length) {
            flush();
        }

        short v = (short) ((vertexIndex) / vertexSize);
        int triangleIndex = this.triangleIndex;
        triangles[triangleIndex++] = v;
        triangles[triangleIndex++] = (short) (v + 1);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 3);
        triangles[triangleIndex] = v;
        this.triangleIndex = triangleIndex + 1;

        // v1 is the bottom of the source rectangle and goes to the bottom corners; flipping swaps
        // the two ends of an axis.
        float u = srcX * invTexWidth;
        float v1 = (srcY + srcHeight) * invTexHeight;
        float u2 = (srcX + srcWidth) * invTexWidth;
        float v2 = srcY * invTexHeight;
        float fx2 = x + width;
        float fy2 = y + height;

        float tmp;

        if (flipX) {
            tmp = u;
            u = u2;
            u2 = tmp;
        }

        if (flipY) {
            tmp = v1;
            v1 = v2;
            v2 = tmp;
        }

        float k = colorPacked;

        pushVertex(x, y, k, u, v1);
        k = colorPacked;
        pushVertex(x, fy2, k, u, v2);
        k = colorPacked;
        pushVertex(fx2, fy2, k, u2, v2);
        k = colorPacked;
        pushVertex(fx2, y, k, u2, v1);
    }

    /**
     * Draws a pixel source rectangle at its own pixel size, with srcWidth and srcHeight as the
     * quad's size.
     */
    public void draw(Texture texture, float x, float y, int srcX, int srcY, int srcWidth,
                     int srcHeight) {

        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] triangles = this.triangles;
        float[] vs = this.vertices;
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + 6 > triangles.length || vertexIndex + spriteSize > vs.length) {
            flush();
        }

        short v = (short) ((vertexIndex) / vertexSize);
        int triangleIndex = this.triangleIndex;
        triangles[triangleIndex++] = v;
        triangles[triangleIndex++] = (short) (v + 1);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 2);
        triangles[triangleIndex++] = (short) (v + 3);
        triangles[triangleIndex] = v;
        this.triangleIndex = triangleIndex + 1;

        float u = srcX * invTexWidth;
        float v1 = (srcY + srcHeight) * invTexHeight;
        float u2 = (srcX + srcWidth) * invTexWidth;
        float v2 = srcY * invTexHeight;
        // The quad size comes from the source rectangle, so one texture pixel maps to one unit.
        float fx2 = x + srcWidth;
        float fy2 = y + srcHeight;
        float k;

        k = colorPacked;
        pushVertex(x, y, k, u, v1);
        k = colorPacked;
        pushVertex(x, fy2, k, u, v2);
        k = colorPacked;
        pushVertex(fx2, fy2, k, u2, v2);
        k = colorPacked;
        pushVertex(fx2, y, k, u2, v1);
    }

    /**
     * Takes texture coordinates directly; v goes to the bottom corners and v2 to the top ones.
     */
    @Override
    public void draw(
            Texture texture,
            float x, float y,
            float width, float height,
            float u, float v,
            float u2, float v2) {

        if (!drawing) throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");

        short[] triangles = this.triangles;
        if (texture != lastTexture) {
            switchTexture(texture);
        } else if (triangleIndex + 6 > triangles.length || vertexIndex + spriteSize > vertices.length) {
            flush();
        }

        short vv = (short) ((vertexIndex) / vertexSize);
        int triangleIndex = this.triangleIndex;
        triangles[triangleIndex++] = vv;
        triangles[triangleIndex++] = (short) (vv + 1);
        triangles[triangleIndex++] = (short) (vv + 2);
        triangles[triangleIndex++] = (short) (vv + 2);
        triangles[triangleIndex++] = (short) (vv + 3);
        triangles[triangleIndex] = vv;
        this.triangleIndex = triangleIndex + 1;

        float fx2 = x + width;
        float fy2 = y + height;

        float c = colorPacked;

        pushVertex(x, y, c, u, v);
        c = colorPacked;
        pushVertex(x, fy2, c, u, v2);
        c = colorPacked;
        pushVertex(fx2, fy2, c, u2, v2);
        c = colorPacked;
        pushVertex(fx2, y, c, u2, v);
    }


    @Override
    public Matrix4 getProjectionMatrix() {
        // Returns the live matrix; edits to it take effect only when setupMatrices next runs, on
        // begin() or a setter.
        return projectionMatrix;
    }

    @Override
    public Matrix4 getTransformMatrix() {
        return transformMatrix;
    }

    @Override
    public void setProjectionMatrix(Matrix4 projection) {
        // Pending geometry is rendered with the old matrix first; while not drawing, the new value
        // is picked up by the next begin().
        if (drawing) flush();
        projectionMatrix.set(projection);
        if (drawing) setupMatrices();
    }

    @Override
    public void setTransformMatrix(Matrix4 transform) {
        if (drawing) flush();
        transformMatrix.set(transform);
        if (drawing) setupMatrices();
    }

    /**
     * Sets a shader that takes precedence over both the custom and the default shader. Set to null to fall back to them.
     * Pending sprites are flushed first if drawing.
     */
    public void setOverrideShader(ShaderProgram shader) {
        // The newly active shader is begun and given the matrices and sampler unit again, because
        // uniforms belong to each program.
        if (drawing) flush();
        overrideShader = shader;
        if (drawing) {
            getActiveShader().begin();
            setupMatrices();
        }
    }

    /**
     * Sets the custom shader, used when no override shader is set. Set to null to use the default shader. Pending sprites
     * are flushed first if drawing.
     */
    @Override
    public void setShader(ShaderProgram shader) {
        // Only takes effect when no override shader is set, because getActiveShader checks the
        // override first.
        if (drawing) flush();
        customShader = shader;
        if (drawing) {
            getActiveShader().begin();
            setupMatrices();
        }
    }

    public boolean isBlendingEnabled() {
        return !blendingDisabled;
    }

    public boolean isDrawing() {
        return drawing;
    }

    @Override
    public void setBlendFunction(int srcFunc, int dstFunc) {
        // Uses the same factors for color and alpha.
        setBlendFunctionSeparate(srcFunc, dstFunc, srcFunc, dstFunc);
    }

    public void setBlendFunctionSeparate(int srcFuncColor, int dstFuncColor, int srcFuncAlpha, int dstFuncAlpha) {
        // An unchanged setting returns without flushing, so repeated calls don't split the batch.
        if (blendSrcFunc == srcFuncColor && blendDstFunc == dstFuncColor && blendSrcFuncAlpha == srcFuncAlpha
                && blendDstFuncAlpha == dstFuncAlpha) return;
        flush();
        blendSrcFunc = srcFuncColor;
        blendDstFunc = dstFuncColor;
        blendSrcFuncAlpha = srcFuncAlpha;
        blendDstFuncAlpha = dstFuncAlpha;
    }

    @Override
    public int getBlendSrcFunc() {
        return blendSrcFunc;
    }

    @Override
    public int getBlendDstFunc() {
        return blendDstFunc;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public float getPackedColor() {
        return colorPacked;
    }

    public int getBlendSrcFuncAlpha() {
        return blendSrcFuncAlpha;
    }

    public int getBlendDstFuncAlpha() {
        return blendDstFuncAlpha;
    }

    @Override
    public ShaderProgram getShader() {
        // Ignores the override shader: it returns the custom shader, or the default one when none
        // is set.
        return customShader == null ? shader : customShader;
    }

    @Override
    public void enableBlending() {
        // Unlike the matrix setters, this flushes whether or not drawing is active; flush returns
        // at once when nothing is queued.
        flush();
        blendingDisabled = false;
    }

    public void setReverseDrawOrder(boolean reverseDrawOrder) {
        // The reversal happens at flush time, so queued geometry is flushed first to keep the
        // order it was queued under.
        if (drawing) flush();
        this.reverseDrawOrder = reverseDrawOrder;
    }

    /**
     * Writes every value of logNew, one per line, to "batch leaks.txt" under LOG_NEW_PATH,
     * overwriting the file; when the map is empty it deletes that file instead. Either way the
     * absolute path is logged.
     */
    public static void logLeaks() {
        if (logNew.isEmpty()) {

            Gdx.app.log("GenericPolygonBatch", "No Leaks to log to: " + new File(LOG_NEW_PATH + "batch leaks.txt").getAbsolutePath());
            new File(LOG_NEW_PATH + "batch leaks.txt").delete();
        } else
            try {
                Gdx.app.log("GenericPolygonBatch", "Leaks logged to: " + new File(LOG_NEW_PATH + "batch leaks.txt").getAbsolutePath());
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(LOG_NEW_PATH + "batch leaks.txt", false)));
                for (String e : logNew.values())
                    out.println(e);
                // The writer is closed only after every line is printed; an IOException goes to
                // the stack trace and is not rethrown.
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
    }
}
