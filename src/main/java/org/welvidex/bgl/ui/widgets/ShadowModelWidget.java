/*
 * Scene2d widget that pauses the 2D batch to draw the model instances of `bodies` in 3D over its
 * own stage area. Each frame it collects renderables and places an offset perspective camera over
 * the widget. It then lets the subclass draw through `renderShadows`, runs the optional
 * `shadowEffect`, and runs a pass through `shadowRenderer` with front faces culled. Finally a lit
 * `DiceShader` pass uses each body's texture and material values. Afterwards it returns
 * renderables to the pool, unbinds textures, reapplies the stage viewport and restarts the batch.
 * The light's orthographic camera is built once in the constructor, and its combined matrix
 * becomes `lightTransform`.
 */
package org.welvidex.bgl.ui.widgets;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.Iterator;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import app.physics.SwitchableBody;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;

/**
 * A widget that renders 3D models with shadow effects
 */
public abstract class ShadowModelWidget extends Widget implements Disposable {

    public final DiceShader shadowShader;
    public final ShadowRenderer shadowEffect; // may be null
    public final Etc1Texture shadowRenderer;
    public final OffsetPerspectiveCamera camera;
    public final Matrix4 lightTransform;
    public final Vector3 lightDirection;
    public final RenderContext renderContext;
    /**
     * Parallel to `renderableBodies`: entry i there is the body that produced renderable i here.
     */
    public final Array renderables = new Array();
    /**
     * Renderables are taken from this pool while collecting and all returned at the end of `draw`.
     */
    public final Pool<Renderable> renderablePool = new Pool<Renderable>() {
        @Override
        protected Renderable newObject() {
            return new Renderable();
        }
    };
    /**
     * Entries are cast to `SwitchableBody`, and each body's `owner` is cast to `SkinSpec` in the
     * lit pass.
     */
    public final Array bodies = new Array();
    private final Array renderableBodies = new Array();
    /**
     * Used in the constructor to compute `lightTransform`; that matrix is copied once, so later
     * camera changes do not reach it.
     */
    public final OrthographicCamera lightCamera = new OrthographicCamera();
    public final Vector3 tmpVector = new Vector3();

    public ShadowModelWidget(boolean asCube, ShadowRenderer shadowEffect) {
        this.shadowEffect = shadowEffect;
        renderContext = new RenderContext(new DefaultTextureBinder(DefaultTextureBinder.ROUNDROBIN));
        shadowShader = new DiceShader(asCube);
        shadowRenderer = new Etc1Texture(0);
        camera = new OffsetPerspectiveCamera(0, 0);
        camera.position.set(2f, 2f, 2f);
        camera.lookAt(0, 0, 0);
        camera.near = 0.1f;
        camera.far = 30.0f;
        camera.update();

        lightTransform = new Matrix4();

        // Fixed, normalized light direction; the lit pass uses its negation.
        lightDirection = new Vector3(7, -5, -3).nor();

        lightCamera.position.set(0, 0, 0);

        lightCamera.lookAt(lightDirection.x, lightDirection.y, lightDirection.z);
        lightCamera.update();
        // The size and clip range are set after the first `update`, so the second `update` is the
        // one that counts. Near -30 keeps geometry behind the light camera's origin inside its
        // volume.
        lightCamera.viewportWidth = 25;
        lightCamera.viewportHeight = 10;
        lightCamera.near = -30;
        lightCamera.far = 10;
        lightCamera.update();
        lightTransform.set(lightCamera.combined);

    }

    @Override
    public void dispose() {
        shadowShader.dispose();
        shadowRenderer.dispose();
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        final float alpha = getColor().a * parentAlpha;
        // The batch is ended before raw GL work and begun again at the end of `draw`, so the two
        // must stay paired.
        batch.end();
        renderables.clear();
        renderableBodies.clear();

        //--- Renderables
        for (int i = 0, n = bodies.size; i < n; ++i) {
            final ModelInstance model = ((SwitchableBody) bodies.get(i)).modelInstance;
            // Every node of the instance adds its renderables.
            model.getRenderables(renderables, renderablePool);
            // `getRenderables` appends, so the current body is repeated until both arrays line up.
            // For example, body 0 adding 3 and body 1 adding 2 gives [b0, b0, b0, b1, b1].
            while (renderableBodies.size < renderables.size) {
                renderableBodies.add(bodies.get(i));
            }
        }
        //---

        // Place the camera on the widget's area of the stage
        final Matrix4 tmpModelTransform = batch.getTransformMatrix();
        // Adding the batch transform's translation lets the camera follow the widget inside
        // translated groups.
        camera.offsetX = (getX() + tmpModelTransform.val[Matrix4.M03]);
        camera.offsetY = (getY() + tmpModelTransform.val[Matrix4.M13]);
        camera.fullWidth = getWidth();
        camera.fullHeight = getHeight();

        camera.viewportWidth = getStage().getViewport().getWorldWidth();
        camera.viewportHeight = getStage().getViewport().getWorldHeight();
        camera.update();

        renderContext.begin();
        renderContext.setDepthTest(GLES20.GL_LEQUAL);
        GLES20.glDepthMask(true);
        // The depth buffer is cleared so that earlier stage content cannot hide the models.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        // Receives `parentAlpha`, not the combined `alpha` computed above.
        renderShadows(renderContext, renderables, parentAlpha);
        //---
        if (shadowEffect != null) {
            shadowEffect.drawShadow(camera, lightTransform, lightDirection, alpha);
        }
        //--- Shadow Volumes
        shadowRenderer.render(camera.combined, renderContext);
        shadowRenderer.setColor(0, 0, 0, alpha);
        // Front faces are culled for this pass only, and back-face culling is restored afterwards.
        renderContext.setCullFace(GLES20.GL_FRONT);
        for (int i = 0, n = renderables.size; i < n; ++i) {
            shadowRenderer.draw((Renderable) renderables.get(i));
        }
        renderContext.setCullFace(GLES20.GL_BACK);
        //---
        shadowShader.begin(camera.projection, camera.view, tmpVector.set(lightDirection).scl(-1f), lightTransform, renderContext);

        Texture lastTex = null;
        final ShaderProgram shader = shadowShader.shader;
        // The normal texture is read from unit 1. The depth map uses unit 0, and only when the
        // shader reports a location; -1 means the uniform is absent.
        shader.setUniformi(shadowShader.normalTexLoc, 1);
        if (shadowShader.depthMapLoc != -1) {
            shader.setUniformi(shadowShader.depthMapLoc, 0);
        }
        for (int i = 0, n = renderables.size; i < n; ++i) {
            final SkinSpec token = (SkinSpec) ((SwitchableBody) renderableBodies.get(i)).owner;
            final Texture tex = (Texture) token.textureRequest.get(token.assets);

            // Bind the texture only when it changes
            if (tex != lastTex) {
                tex.bind(1);
                lastTex = tex;
            }
            shader.setUniformf("u_alpha", alpha);
            shader.setUniformf("u_ambient", 0.4f);
            shader.setUniformf("u_diffuse", token.bevel);
            shader.setUniformf("u_specular", token.scale);
            shader.setUniformf("u_shininess", token.radius);
            Color c;
            c = token.primary;
            shader.setUniformf("u_body", c.r, c.g, c.b);
            c = token.secondary;
            shader.setUniformf("u_ink", c.r, c.g, c.b);
            shadowShader.render((Renderable) renderables.get(i));
        }
        renderContext.end();
        // The renderables go back to the pool before the array is cleared; clearing first would
        // leak them.
        renderablePool.freeAll(renderables);
        renderables.clear();
        // Both units are unbound and unit 0 is left active before the batch resumes.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The 3D camera replaced the GL viewport, so the stage viewport is reapplied before the
        // batch restarts.
        getStage().getViewport().apply();
        batch.begin();
    }

    /**
     * Called inside `renderContext.begin()`, after the depth clear and before the shadow and lit
     * passes.
     */
    public abstract void renderShadows(RenderContext renderContext, Array renderables, float parentAlpha);

    @Override
    public final void drawDebug(ShapeRenderer shapes) {
        super.drawDebug(shapes);
        if (!getDebug()) {
            return;
        }
        shapes.set(ShapeRenderer.ShapeType.Line);
        shapes.setColor(Color.RED);
        final float x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // The debug view adds a red cross through the centre, each arm half the widget's width or
        // height long.
        shapes.line(x + w / 2, y + h / 4, x + w / 2, y + 3 * h / 4);
        shapes.line(x + w / 4, y + h / 2, x + 3 * w / 4, y + h / 2);
    }
}
