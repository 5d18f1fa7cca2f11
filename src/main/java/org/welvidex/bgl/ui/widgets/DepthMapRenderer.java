package org.welvidex.bgl.ui.widgets;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.math.ConvexHull;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.OrthographicCamera;
import app.physics.SwitchableBody;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Renderable;

/**
 * Renders the shadow-casting models into a 512x512 depth target from a light camera fitted to the
 * smallest box that encloses the models' light-space positions.
 */
public final class DepthMapRenderer extends ShadowModelWidget {

    // Expand shadow cast area by this amount (padding).
    public static final float PADDING = (float) Math.sqrt(0.72) + 0.03125F;

    public final ConvexHull convexHull = new ConvexHull();
    public final FloatArray hullPoints = new FloatArray();
    public final Vector2 rotatedPoint = new Vector2();
    public final Vector2 depthRange = new Vector2();

    public final Vector3 translation = new Vector3();

    public final ShaderProgram depthShader;

    public final FrameBuffer depthBuffer;

    public final int projViewLocation;

    public final int worldLocation;

    /**
     * Create the renderer.
     *
     * @param viewPane the hosting view
     */

    public DepthMapRenderer(DiceBoardRenderer viewPane) {
        super(true, viewPane);

        depthBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 512, 512, true);
        boolean strict = ShaderProgram.pedantic;
        Gdx.files.getClass();
        String vert = Gdx.files.classpath("org/welvidex/bgl/ui/res/depth.vert").readString();
        Gdx.files.getClass();
        String frag = Gdx.files.classpath("org/welvidex/bgl/ui/res/depth.frag").readString();
        depthShader = new ShaderProgram(vert, frag);
        // Throwing here means no renderer is ever built around an uncompiled shader.
        if (!depthShader.isCompiled())
            throw new GdxRuntimeException("Couldn't compile shader: " + depthShader.getLog());
        // Uniform locations are looked up once here and reused every frame.
        projViewLocation = depthShader.getUniformLocation("u_projViewTrans");
        worldLocation = depthShader.getUniformLocation("u_worldTrans");
    }

    @Override
    public void dispose() {
        super.dispose();
        depthBuffer.dispose();
        depthShader.dispose();
    }

    @Override
    public void renderShadows(RenderContext renderContext, Array renderables, float dt) {
        float alpha = getColor().a;
        //---------------------------
        // 1.
        // Calculate the expected depth map location and size.

        // Place the light camera at the origin
        final OrthographicCamera cam = lightCamera;
        // With the camera at the origin the view matrix is a pure rotation; the box centre found
        // below is added afterwards as the offset.
        cam.position.set(0, 0, 0);

        // Look along the light direction
        cam.lookAt(lightDirection.x, lightDirection.y, lightDirection.z);

        // Update the camera matrices.
        cam.update();

        // Make 2D convex hull of the shadow casting models.
        final FloatArray points = hullPoints;
        points.clear();
        // Two floats (x, y) per instance.
        points.ensureCapacity(bodies.size * 2);

        // Initialize the depth range.
        // depthRange.x = near clipping, depthRange.y = far clipping,
        final Vector2 depthRange = this.depthRange;
        // Sentinels, so the first instance sets both bounds.
        depthRange.x = Float.MAX_VALUE; // inf
        depthRange.y = -Float.MAX_VALUE; // -inf

        // for all shadow casting instances
        final Array boards = bodies;
        for (int i = 0, e = boards.size; i < e; ++i) {
            final SwitchableBody boardModel = (SwitchableBody) boards.get(i);
            final Vector3 t = translation;
            boardModel.modelInstance.transform.getTranslation(t);

            // Translate point in light camera coordinates system
            t.mul(cam.view);

            // Insert 3D point XY coordinates in 2D convex hull. No duplicates.
            int j = 0;
            // Points are kept as interleaved x,y pairs sorted by x, then by y, which lets
            // computePolygon be told the input is already sorted.
            while (j < points.size && points.items[j] < t.x)
                j += 2;
            while (j < points.size && points.items[j] == t.x && points.items[j + 1] < t.y)
                j += 2;

            // An exactly equal pair is skipped, so each distinct position appears once.
            if (j >= points.size) {
                points.add(t.x);
                points.add(t.y);
            } else if (points.items[j] != t.x || points.items[j + 1] != t.y) {
                points.insert(j, t.x);
                points.insert(j + 1, t.y);
            }

            // Update depth range near and far clipping planes.
            // Z coordinate is negated because forward direction of OpenGL is (0, 0, -1).
            float depth = -t.z;
            if (depth < depthRange.x)
                depthRange.x = depth;
            if (depth > depthRange.y)
                depthRange.y = depth;
        }
        ShadowRenderer effect = shadowEffect;
        // The effect sees the range before the fallback, so with no instances it receives the
        // MAX_VALUE sentinels.
        if (effect != null)
            effect.renderShadow(cam, points, depthRange);

        // Update light camera viewport and depth range.
        if (points.size == 0) {
            // Fall back to a fixed view port and depth range
            depthRange.x = -30.0F;
            // With no instances a fixed 25 x 10 box and a -30..30 depth range are used.
            depthRange.y = 30.0F;
            cam.viewportWidth = 25.0F;
            cam.viewportHeight = 10.0F;
        } else {
            // Compute minimum area enclosing box of the 2D convex hull and update the projection.

            FloatArray convexHull = this.convexHull.computePolygon(points, true);
            // The convex hull is oriented counter-clockwise.
            // Therefore the difference between 2 consecutive points can be rotated to the right
            // to get the outward oriented edge vector.

            Vector2 rotatedPoint = this.rotatedPoint;

            // The polygon from computePolygon repeats its first point at the end. e = size - 2
            // makes the outer loop visit each edge once and the inner loop each distinct vertex
            // once. The smallest-area enclosing box always has one side on a hull edge, so trying
            // each edge's angle finds it.
            float retAngle = 0;
            float retMinX = Float.MAX_VALUE, retMaxX = -Float.MAX_VALUE, retMinY = Float.MAX_VALUE, retMaxY = -Float.MAX_VALUE, retArea = Float.MAX_VALUE;
            // A single-point hull has no edges, so the box collapses onto that point.
            if (convexHull.size == 2) {
                retMinX = retMaxX = convexHull.items[0];
                retMinY = retMaxY = convexHull.items[1];
            }

            // Loop over all edges
            for (int i = 0, j, e = convexHull.size - 2; i < e; i += 2) {

                // Find the angle of the outward oriented edge vector with X axis.
                float angle = -MathUtils.atan2(
                        convexHull.items[i + 3] - convexHull.items[i + 1],
                        convexHull.items[i + 2] - convexHull.items[i]
                );

                // Temp AABB 2D to be rotated (AABB = Axis Aligned Bounding Box).
                float minX = Float.MAX_VALUE; // inf
                float maxX = -Float.MAX_VALUE; // -inf
                float minY = Float.MAX_VALUE; // inf
                float maxY = -Float.MAX_VALUE; // -inf

                // Find out the new AABB after the rotation
                for (j = 0; j < e; j += 2) {
                    // Each vertex is rotated by -edgeAngle, so the current edge lies along X and
                    // the box is axis aligned.
                    float x = convexHull.items[j];
                    float y = convexHull.items[j + 1];

                    // Do rotation
                    rotatedPoint.set(x, y).rotateRad(angle);

                    // Update AABB
                    if (rotatedPoint.x < minX)
                        minX = rotatedPoint.x;
                    if (rotatedPoint.x > maxX)
                        maxX = rotatedPoint.x;
                    if (rotatedPoint.y < minY)
                        minY = rotatedPoint.y;
                    if (rotatedPoint.y > maxY)
                        maxY = rotatedPoint.y;
                }

                // AABB area
                float area = (maxX - minX) * (maxY - minY);

                // Is this AABB better?
                if (area < retArea) {
                    // Strict < keeps the first edge when areas tie.
                    retAngle = angle;
                    retMinX = minX;
                    retMaxX = maxX;
                    retMinY = minY;
                    retMaxY = maxY;
                    retArea = area;
                }
            }

            // Minimum area enclosing box of the convex hull found.

            // Rotate camera base vectors to match the AABB orientation
            retAngle *= MathUtils.radiansToDegrees;
            // retAngle is now in degrees. Rotating direction about itself leaves it unchanged; up
            // turns around the light direction.
            cam.direction.rotate(cam.direction, retAngle);
            cam.up.rotate(cam.direction, retAngle);

            // Update the shadow camera origin to match the AABB position.
            final Vector3 t = translation;
            // The box centre in rotated coordinates becomes the camera offset. For example, minY =
            // -1 and maxY = 3 move the camera 1 unit along up.
            t.set(cam.up).scl((retMaxY + retMinY) / 2);
            cam.position.add(t);
            // direction × up is the camera's right axis, which carries the X centre.
            t.set(cam.direction).crs(cam.up).scl((retMaxX + retMinX) / 2);
            cam.position.add(t);

            // Update the shadow camera viewport to match the AABB size
            cam.viewportWidth = (retMaxX - retMinX) + 2 * PADDING;
            cam.viewportHeight = (retMaxY - retMinY) + 2 * PADDING;
        }

        // Set depth range with padding for models above/below.
        cam.near = depthRange.x - PADDING;
        cam.far = depthRange.y + PADDING;

        // Update the light camera matrices.
        cam.update();

        // Cache light transformation matrix.
        final Matrix4 lightTransform = this.lightTransform.set(cam.combined);

        //---------------------------
        // 2.
        // Render self shadow in the depth buffer.

        // Disable blending and render front faces only.
        renderContext.setBlending(false, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // With front faces culled, only back faces write depth in the self-shadow pass.
        renderContext.setCullFace(GLES20.GL_FRONT);

        // Bind depth buffer
        final FrameBuffer depthBuffer = this.depthBuffer;
        depthBuffer.begin();

        // Clear depth buffer.
        Gdx.gl.getClass();
        // Clearing to white means pixels that no model covers hold the largest value.
        GLES20.glClearColor(1f, 1f, 1f, 0f);
        Gdx.gl.getClass();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Bind self shadow shader
        final ShaderProgram shader = depthShader;
        shader.bind();

        final int worldLocation = this.worldLocation;
        // projView is set once per pass; only the world matrix changes per renderable.
        shader.setUniformMatrix(projViewLocation, lightTransform);

        // Self shadow render loop.
        for (int i = 0, e = renderables.size; i < e; ++i) {
            final Renderable renderable = (Renderable) renderables.get(i);
            shader.setUniformMatrix(worldLocation, renderable.worldTransform);
            renderable.meshPart.render(shader);
        }

        // Render back faces.
        renderContext.setCullFace(GLES20.GL_BACK);

        // Extra casters come only from the effect and are drawn with back-face culling.
        Array shadowArray = effect != null ? effect.getShadowArray() : null;
        if (shadowArray != null) {
            int i = 0, e = shadowArray.size;
            for (; i < e; ++i) {
                Renderable renderable = (Renderable) shadowArray.get(i);
                shader.setUniformMatrix(worldLocation, renderable.worldTransform);
                renderable.meshPart.render(shader);
            }
        }

        //---------------------------
        // 3.
        // Restore state.

        final Viewport vportp = getStage().getViewport();
        // The stage viewport is converted to back-buffer pixels before it is handed to glViewport.
        int vx = HdpiUtils.toBackBufferX(vportp.getScreenX()), vy = HdpiUtils.toBackBufferY(vportp.getScreenY());
        int vw = HdpiUtils.toBackBufferX(vportp.getScreenWidth()), vh = HdpiUtils.toBackBufferY(vportp.getScreenHeight());

        // Return to screen framebuffer (0).
        Gdx.gl20.getClass();
        // Binding framebuffer 0 directly leaves the depth target and goes back to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Restore viewport
        Gdx.gl20.getClass();
        GLES20.glViewport(vx, vy, vw, vh);

        // Enable blending and render back faces.
        renderContext.setCullFace(GLES20.GL_BACK);
        // Blending and culling are left as they were before the pass, and the depth map is left
        // bound on texture unit 0 for the shading pass.
        renderContext.setBlending(true, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Bind the depth map texture.
        depthBuffer.getColorBufferTexture().bind(0); // bind shadow map to texture unit 0
    }

}
