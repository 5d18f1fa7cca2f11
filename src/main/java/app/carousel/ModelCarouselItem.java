/*
 * Draws a carousel item as a 3D box in its own perspective camera and then draws the icon and
 * title onto the box with the batch. drawChildren ends the batch, renders the box mesh with raw GL
 * state and the model shader, and then restarts the batch with identity matrices. It then draws
 * the preview with one program and the label with another, passing the camera and model matrices
 * as uniforms, and finally restores the batch's matrices and shader before the normal child
 * drawing. The constructor loads the same box asset set that CarouselWidget uses and fetches the
 * three shader programs from it.
 */
package app.carousel;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

import org.welvidex.bgl.ui.widgets.OffsetPerspectiveCamera;

import app.gamedef.GameDefinition;
import app.core4.AssetRequest;
import app.game.Game;
import app.game2.GameAssets;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.Gdx;

public final class ModelCarouselItem extends CarouselItem
{
    public final AssetManager game4D;
    public final Vector3 lightDir;
    public final OffsetPerspectiveCamera camera;
    public final Matrix4 identityMatrix = new Matrix4().idt();
    public final Matrix4 savedProjection = new Matrix4();
    public final Matrix4 savedTransform = new Matrix4();
    public final GameDefinition assets;
    public final ShaderProgram modelShader, depthShader, overlayShader;
    public final Renderable renderContext = new Renderable();
    public boolean depthCleared = false;

    public ModelCarouselItem(AssetManager assetManager, I18NBundle bundle, Game item)
    {
        super(assetManager,(Skin) assetManager.get(GameAssets.skin.fileName, GameAssets.skin.type),bundle,item);
        assets = new GameDefinition(new AssetRequest[]{GameAssets.gameboxModel,
                                       GameAssets.gameboxTexture, GameAssets.gameboxShader,
                                       GameAssets.gameboxOverlayIconShader, GameAssets.gameboxOverlayTitleShader}, 6);
        this.game4D = assetManager;

        assets.load(assetManager);
        camera = new OffsetPerspectiveCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.up.set(0, 1, 0);
        // After normalising, (-0.5, -1, -0.8) becomes about (-0.364, -0.727, -0.582).
        lightDir = new Vector3(-0.5f, -1f, -0.8f);
        lightDir.nor();

        //lighting environment with one directional light
        Environment attributes = new Environment();
        attributes.set(new com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute(com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute.Fog, new com.badlogic.gdx.graphics.Color(0)));

        DirectionalLight l = new DirectionalLight();
        l.color.set(0.8f, 0.8f, 0.8f, 1);
        l.direction.set(lightDir.x, lightDir.y, lightDir.z).nor();
        attributes.add(l);

        // The light keeps the original direction, while the shaders receive the negated vector,
        // about (0.364, 0.727, 0.582).
        lightDir.scl(-1);

        modelShader = (ShaderProgram) assetManager.get(GameAssets.gameboxShader.fileName, GameAssets.gameboxShader.type);
        overlayShader = (ShaderProgram) assetManager.get(GameAssets.gameboxOverlayTitleShader.fileName, GameAssets.gameboxOverlayTitleShader.type);
        // The icon overlay program is stored as depthShader and used for the preview, while the
        // title program is stored as overlayShader and used for the label.
        depthShader = (ShaderProgram) assetManager.get(GameAssets.gameboxOverlayIconShader.fileName, GameAssets.gameboxOverlayIconShader.type);
    }

    @Override
    public void dispose() {
        // Releases only the asset set loaded by this constructor.
        assets.unload(game4D);
    }

    @Override
    public void drawChildren(Batch b, float parentAlpha) {
        ShaderProgram save = (ShaderProgram)b.getShader();
        // The batch has to end before raw GL calls and direct mesh rendering, and it is started
        // again further down.
        b.end();

        final float a = getColor().a * parentAlpha;
        if (depthCleared) {
            // The depth mask is turned on first, because glClear leaves the depth buffer untouched
            // while writes to it are masked off.
            Gdx.gl.glDepthMask(true);
            Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        }
        final float w = getWidth();
        final float h = getHeight();

        //camera setting
        final float altitudeRef = 3;
        // Because h equals getHeight(), this is always 3, so d is 11.25.
        final float height = altitudeRef / getHeight() * h;
        final float d = (height / 2) * 7.5f;
        // 0.017453292 converts degrees to radians; with a 67-degree field of view, tan(33.5°) ≈
        // 0.662 puts the camera about 17 units away.
        final float e = d / (float)Math.tan(camera.fieldOfView * 0.017453292f / 2);

        //raz camera frustum
        camera.offsetX = (getX() + b.getTransformMatrix().val[Matrix4.M03]);
        camera.offsetY = (getY() + b.getTransformMatrix().val[Matrix4.M13]);
        camera.fullWidth = getWidth();
        camera.fullHeight = getHeight();
        camera.viewportWidth = getStage().getViewport().getWorldWidth();
        camera.viewportHeight = getStage().getViewport().getWorldHeight();
        camera.position.set(0, 0, e + 0.24f);
        camera.lookAt(0, 0, 0.24f);
        // Near and far lie 2 units either side of the camera distance, which keeps the box within
        // a 4-unit depth range.
        camera.near = e - 2;
        camera.far = e + 2;
        camera.update();
        scale = getScaleX() * 5;
        float angle = getRotation();
        depth = 0;
        yaw = angle;
        //force model place in view frustum
        if (!placeIfVisible(getWidth() * depth / 2, getHeight() / 2, camera))
            throw new GdxRuntimeException("bug");

        //pass 1.
        //rend mesh.
        final Texture meshTexture = (Texture) GameAssets.gameboxTexture.get(game4D);
        // Binds to the currently active texture unit, which the model shader is expected to
        // sample.
        meshTexture.bind();

        ShaderProgram shader = modelShader;

        shader.bind();

        shader.setUniformf("u_lightDir", lightDir);

        shader.setUniformMatrix("u_projViewTrans", camera.combined);
        shader.setUniformf("u_cameraPosition", camera.position);

        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);

        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        Gdx.gl.glCullFace(GL20.GL_BACK);

        //put object() variables
        shader.setUniformf("u_alpha",getColor().a * parentAlpha);
        shader.setUniformMatrix("u_worldTrans", modelInstance.transform);

        shader.setUniformMatrix("u_normalMatrix", normalMatrix);

        // getRenderable fills renderContext from the instance's first node part, so only that mesh
        // part is rendered.
        modelInstance.getRenderable(renderContext);
        renderContext.meshPart.render(shader);

        //draw 2D stuff
        final Matrix4 sp = b.getProjectionMatrix();
        savedProjection.set(sp);
        final Matrix4 st = b.getTransformMatrix();
        savedTransform.set(st);

        // With identity batch matrices, the vertex positions reach the shader unchanged, and
        // placement comes from the camera and model matrices passed as uniforms. This is why
        // CarouselItem sizes its preview and label in model units.
        b.setTransformMatrix(identityMatrix);
        b.setProjectionMatrix(identityMatrix);
        b.disableBlending();

        b.begin();
        // The shader is set after begin, so it is already bound when the uniforms below are set.
        b.setShader(depthShader);

        depthShader.setUniformf("u_lightDir", lightDir);
        depthShader.setUniformMatrix("u_projViewTrans", camera.combined);
        depthShader.setUniformf("u_cameraPosition", camera.position);

        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);

        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        // The 2D passes cull front faces, whereas the mesh pass culls back faces.
        Gdx.gl.glCullFace(GL20.GL_FRONT);

        depthShader.setUniformMatrix("u_worldTrans", modelInstance.transform);
        depthShader.setUniformMatrix("u_normalMatrix", normalMatrix);

        drawPreview(b,a,false);

        // The flush draws the preview quads with depthShader before the program changes.
        b.flush();

        b.setShader(overlayShader);

        // Blending is off for the preview and on for the label.
        b.enableBlending();

        overlayShader.setUniformf("u_lightDir", lightDir);
        overlayShader.setUniformMatrix("u_projViewTrans", camera.combined);
        overlayShader.setUniformf("u_cameraPosition", camera.position);

        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);

        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        Gdx.gl.glCullFace(GL20.GL_FRONT);

        overlayShader.setUniformMatrix("u_worldTrans", modelInstance.transform);
        overlayShader.setUniformMatrix("u_normalMatrix", normalMatrix);

        drawLabel(b,a,false);

        // The label quads are flushed while the overlay program and depth state still apply.
        b.flush();

        //done draw 2D stuff
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

        // restore the stage's original matrices
        b.setProjectionMatrix(savedProjection);
        b.setTransformMatrix(savedTransform);

        b.setShader(save);
        // The batch is still drawing, as it was on entry, so the regular children are drawn with
        // the stage's own matrices and shader.
        super.drawChildren(b, parentAlpha);
    }
}
