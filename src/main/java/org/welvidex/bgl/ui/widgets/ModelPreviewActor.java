package org.welvidex.bgl.ui.widgets;

import android.opengl.GLES20;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import app.physics.SwitchableBody;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

/**
 * A scene2d actor that displays a rotating 3D model.<br>
 * This actor's draw method interrupts the 2D batch
 * to render the model directly.
 */
public final class ModelPreviewActor extends Actor implements Disposable
{

    /** the render context used to draw 3D assets */
    public final RenderContext renderContext;
    /** the renderer of the shadow pass */
    public final Etc1Texture shadowRenderer;
    /** the renderer of the model pass */
    public final DiceShader meshRenderer;
    /** the model texture */
    public Texture modelTexture;
    /* state constants for rendering */
    public final Vector3 lightPos, spinAxis;
    public final Matrix4 lightMatrix;
    /** config */
    public SkinSpec pawnConfig;
    /**
     * flag stating, the pawn is highlighted (rendered in dark colors)
     */
    public boolean highlighted;
    /**
     * the index of the rotation axis in {@link SwitchableBody#directions},
     * -1 for a random axis.
     */
    public int rotationIndex = -1;
    /** current spinning angle and roll angle of the preview camera */
    public float rotationAngle, rollAngle = 0;
    public Matrix4 combinedMatrix = new Matrix4();
    /** model matrix */
    public final Matrix4 scaleMatrix = new Matrix4();
    /** the model instance */
    public final ModelInstance modelInstance;
    /** rendered object */
    public final Renderable renderState;
    public final ClickListener clickListener;
    public final float[][] stateShades = new float[][]{
      // scales for ambient and diffuse: pressed, normal, over
      {.6f, .7f},
      {.8f, .9f},
      {1f, 1.1f},
    };
    public final Vector2 screenPos = new Vector2();
    /** if set, the model is rendered in its own viewport with this camera */
    public PerspectiveCamera previewCamera;

    /**
     * Initializes a new instance of the {@link ModelPreviewActor} type
     *
     * @param modelConfig
     *     the definitions from the skin
     * @param renderable
     *     the data object
     */
    public ModelPreviewActor(final SkinSpec modelConfig, final ModelInstance renderable)
    {
        pawnConfig = modelConfig;
        shadowRenderer = new Etc1Texture(0);
        meshRenderer = new DiceShader(false);
        renderState = new Renderable();
        (modelInstance = renderable).getRenderable(renderState);
        //
        renderContext = new RenderContext(new DefaultTextureBinder(DefaultTextureBinder.ROUNDROBIN));
        modelTexture = (Texture) modelConfig.textureRequest.get(modelConfig.assets);
        // At radius 7 and 45°, lightPos is about (4.95, 4.95, -14), which normalizes to about
        // (0.316, 0.316, -0.894).
        lightPos = new Vector3(MathUtils.cosDeg(45) * 7, MathUtils.sinDeg(45) * 7, -14);
        lightPos.set(lightPos);
        //
        lightPos.nor();
        OrthographicCamera staticCamera = new OrthographicCamera();
        staticCamera.position.set(0, 0, 0);
        staticCamera.lookAt(lightPos.x, lightPos.y, lightPos.z);
        staticCamera.update();
        lightMatrix = staticCamera.combined;
        // Negated only after the camera is built from the normalized position, so lightPos now
        // points from the light back toward the origin.
        lightPos.scl(-1);
        //
        setSize(64, 64);
        // MathUtils.random(int) includes the bound, giving 0..sides-1. Since rotationIndex starts
        // at -1, this call always aligns the model.
        setRotationIndex(MathUtils.random(modelConfig.sides - 1));
        // Components lie in [0.5, 1]; this axis is only used when rotationIndex < 0.
        spinAxis = new Vector3(MathUtils.random(.5f, 1f), MathUtils.random(.5f, 1f), MathUtils.random(.5f, 1f)).nor();
        this.addListener(this.clickListener = new ClickListener());
    }

    /**
     * Turns the model via its configured rotation axis.
     *
     * @param angleDelta
     *     the delta angle (rotation angle) to be applied this frame
     */
    public void spin(final float angleDelta)
    {
        // Java % keeps the sign, so the angle stays in (-360, 360); 350 + 20 gives 10.
        rotationAngle = (rotationAngle + angleDelta) % 360f;
        //
        final float deltaFixed = rotationIndex == 2 || rotationIndex == 3 ? -angleDelta : angleDelta;
        if (rotationIndex < 0) {
            // twist roughly
            this.modelInstance.transform.rotate(spinAxis, deltaFixed * 2f);
            spinAxis.rotate(Vector3.Z, deltaFixed);
        } else
            this.modelInstance.transform.rotate(SwitchableBody.directions[rotationIndex], deltaFixed);
    }

    /**
     * Aligns the model to the rotation axis of the given index.
     *
     * @param index
     *     the new axis index (-1 for random [auto])
     */
    public void setRotationIndex(final int index)
    {
        // Selecting the same index again is a no-op and does not reset rotationAngle.
        if (this.rotationIndex == index)
            return;
        this.rotationIndex = index;
        if (index >= 0) {
            // align axis to camera (z-axis) on mesh
            final var dest = SwitchableBody.directions[index];
            final var src = new Vector3(0, 0, 1);
            // The dot product is the cosine of the angle only if dest has unit length.
            final double _angle = dest.dot(src);
            final float angle = (float) Math.acos(_angle);
            // When dest is nearly parallel to Z the cross product degenerates, so Y is used: about
            // 0° or 180° around Y.
            if (Math.abs(_angle) > .99f)
                src.set(0, 1, 0);
            else
                src.crs(dest);
            // Replaces the whole transform, discarding earlier spin. E.g. dest (1,0,0) gives axis
            // (0,1,0) at 90°, mapping +Z onto dest.
            this.modelInstance.transform.setToRotation(src, angle * MathUtils.radiansToDegrees);
            //
            rotationAngle = 0;
        }

    }

    @Override
    public void dispose()
    {
        shadowRenderer.dispose();
        meshRenderer.dispose();
    }

    /**
     * Draws the actor.<br>
     * Stops the active batch to submit data directly to OpenGL,
     * thus executing the 3D rendering pipeline.<br>
     * Once the actor is rendered, the given batch
     * will restart and continue its 2D rendering pipeline.
     *
     * @param spriteBatch
     *     the host batch instance during render time
     * @param parentAlpha
     *     alpha of this actor
     */
    @Override
    public void draw(final Batch spriteBatch, final float parentAlpha)
    {
        final float alpha = this.getColor().a * parentAlpha;
        // Checked before ending the batch, so a skipped draw leaves the batch running.
        if (alpha == 0 || getParent() == null || getStage() == null)
            return;
        //
        spriteBatch.end();
        final float w = this.getWidth(), h = this.getHeight();
        this.modelInstance.getRenderable(this.renderState);
        if (previewCamera == null) {
            //
            combinedMatrix.set(spriteBatch.getProjectionMatrix());
            //
            final var modelScale = this.scaleMatrix;
            modelScale.idt();
            // The model is centered on the actor. Dividing by 1.1 keeps it inside the bounds: a 64
            // px actor gives about 58.2 units.
            modelScale.translate(getX() + .5f * w, getY() + .5f * h, -.1f);
            modelScale.scl(w / 1.1f, h / 1.1f, .1f);
            // Result is projection * transform * model.
            combinedMatrix.mul(spriteBatch.getTransformMatrix());
            combinedMatrix.mul(modelScale);
            // Left as identity, so begin() below receives an identity model matrix; the scaling
            // lives only in combinedMatrix.
            modelScale.idt();
        } else {
            // Scaled size, grown around the center: w 64 at scale 1.5 gives _w 96 and _x = x - 16.
            final float _w = this.getScaleX() * w, _h = this.getScaleY() * h;
            final float _x = getX() - (_w - w) * .5f, _y = getY() - (_h - h) * .5f;
            // project this actor's bounding rect. into view coords.
            screenPos.set(_w + _x, _h+_y);
            this.getParent().localToStageCoordinates(screenPos);
            this.getStage().getViewport().project(screenPos);
            final float ax = screenPos.x, ay = screenPos.y;
            screenPos.set(_x, _y);
            this.getParent().localToStageCoordinates(screenPos);
            this.getStage().getViewport().project(screenPos);
            float dx = ax - screenPos.x, dy = ay - screenPos.y;
            // Negative extents are swapped, so the region always has a lower-left origin and a
            // positive size.
            if (dx < 0) {
                screenPos.x += dx;
                dx = -dx;
            }
            if (dy < 0) {
                screenPos.y += dy;
                dy = -dy;
            }
            //
            Gdx.gl.glViewport((int) screenPos.x, (int) screenPos.y, (int) dx, (int) dy);
            previewCamera.viewportWidth = dx;
            previewCamera.viewportHeight = dy;
            previewCamera.position.set(0, -2, 3);
            previewCamera.up.set(0, 0, 1);
            previewCamera.lookAt(0, 0, 0);
            previewCamera.update();
            // rotate view [roll]
            combinedMatrix.setToRotation(Vector3.Z, rollAngle);
            previewCamera.projection.mul(combinedMatrix);
            previewCamera.combined.set(previewCamera.projection);
            // Static mul stores the product in its first argument.
            Matrix4.mul(previewCamera.combined.val, previewCamera.view.val);
            // From here combinedMatrix refers to the camera's own matrix object.
            combinedMatrix = previewCamera.combined;
        }
        //

        //
        final var _batch = this.renderContext;
        _batch.begin();
        if (alpha != 1)
            _batch.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        //
        {
            // pass 1: render shadow
            this.shadowRenderer.render(combinedMatrix, _batch);
            // The shadow is drawn in black with the actor's alpha.
            this.shadowRenderer.setColor(0, 0, 0, alpha);
            _batch.setDepthTest(0);
            this.shadowRenderer.draw(this.renderState);
        }
        //
        {
            // pass 2: render the model
            final var isOver = clickListener.isVisualPressed() ? 0 : clickListener.isOver() ? 2 : 1;
            this.meshRenderer.begin(combinedMatrix, scaleMatrix, lightPos, lightMatrix, renderContext);
            _batch.setDepthTest(0);
            this.modelTexture.bind(0);
            final var renderer = this.meshRenderer;
            renderer.shader.bind();
            // The normal-texture sampler reads texture unit 0.
            GLES20.glUniform1i(renderer.normalTexLoc, 0);
            // update uniforms
            renderer.shader.setUniformf(renderer.alphaLoc, alpha);
            // Ambient is 0.4 × shade: 0.24 pressed, 0.32 normal, 0.4 hovered.
            renderer.shader.setUniformf(renderer.ambientLoc, this.stateShades[isOver][0] * 0.4F);
            renderer.shader.setUniformf(renderer.diffuseLoc, this.stateShades[isOver][1] * this.pawnConfig.bevel);
            renderer.shader.setUniformf(renderer.specularLoc, this.pawnConfig.scale);
            renderer.shader.setUniformf(renderer.shininessLoc, this.pawnConfig.radius);
            // update color-tone uniforms
            if (this.highlighted)
            {
                // Highlighting replaces the skin colors with a near-black body and black ink.
                renderer.shader.setUniformf(renderer.bodyLoc, 0.1F, 0.1F, 0.1F);
                renderer.shader.setUniformf(renderer.inkLoc, 0F, 0F, 0F);
            }
            else
            {
                renderer.shader.setUniformf(renderer.bodyLoc, this.pawnConfig.primary.r, this.pawnConfig.primary.g, this.pawnConfig.primary.b);
                renderer.shader.setUniformf(renderer.inkLoc, this.pawnConfig.secondary.r, this.pawnConfig.secondary.g, this.pawnConfig.secondary.b);
            }
            //
            renderer.render(this.renderState);
        }
        _batch.end();
        // restore stage viewport
        if (previewCamera != null)
            getStage().getViewport().apply();
        // continue 2d rendering
        spriteBatch.begin();
    }

    /**
     * Instantiates the dice camera if not
     * initialized yet.
     */
    public void initCamera()
    {
        // Repeated calls keep the existing camera.
        if (previewCamera != null)
            return;
        //
        previewCamera = new PerspectiveCamera(28.0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        previewCamera.position.set(2, 2, 2);
        previewCamera.lookAt(0, 0, 0);
        previewCamera.near = .1f;
        previewCamera.far = 30.0f;
        previewCamera.update();
    }
}
