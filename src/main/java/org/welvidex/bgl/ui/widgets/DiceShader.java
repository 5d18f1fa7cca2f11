/*
 * Compiles a dice shader program from classpath sources, choosing the shadow variant on request,
 * and caches its uniform locations. A frame calls begin once and then render for each renderable.
 * begin binds the program, sets the camera-space light direction, the light and projection
 * matrices, and the depth and cull state on the render context, and stores the base transform.
 * render combines each renderable's world transform with that stored base transform. render relies
 * on begin having run first, since it reads baseTransform and assumes the program is bound. The
 * scratch matrix and light vector are reused on every call, so all calls on one instance share
 * that state.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g3d.Renderable;

/** Shader for colored dice that uses a normal texture for per-pixel lighting, optionally with a shadow depth map. */
public final class DiceShader implements Disposable {
    public final ShaderProgram shader;

    public final int projTransLoc;
    public final int worldTransLoc;
    public final int worldViewTransLoc;
    public final int normalTexLoc;
    public final int depthMapLoc;
    public final int lightProjTransLoc;
    public final int cameraLightDirLoc;
    public final int alphaLoc;
    public final int ambientLoc, diffuseLoc, specularLoc, shininessLoc;
    public final int bodyLoc;
    public final int inkLoc;
    public Matrix4 baseTransform;
    public final Matrix4 scratchMatrix = new Matrix4();
    public final Vector3 lightDir = new Vector3();

    /**
     * The shadow flag picks which vertex and fragment pair is read from the classpath and whether
     * the depth map uniform is looked up.
     */
    public DiceShader(boolean shadow) {
        if (shadow) {
            shader = new ShaderProgram(Gdx.files.classpath("org/welvidex/bgl/ui/res/dice.color.shadow.vert").readString(),
                                       Gdx.files.classpath("org/welvidex/bgl/ui/res/dice.color.shadow.frag").readString());
        } else {
            shader = new ShaderProgram(Gdx.files.classpath("org/welvidex/bgl/ui/res/dice.color.vert").readString(),
                                       Gdx.files.classpath("org/welvidex/bgl/ui/res/dice.color.frag").readString());
        }

        // A failed compile throws with the compiler log, so any constructed instance holds a
        // compiled program.
        if (!shader.isCompiled()) {throw new GdxRuntimeException(shader.getLog());}

        projTransLoc = shader.getUniformLocation("u_projTrans");
        worldTransLoc = shader.getUniformLocation("u_worldTrans");
        worldViewTransLoc = shader.getUniformLocation("u_worldViewTrans");
        normalTexLoc = shader.getUniformLocation("u_normalTexture");
        // Without shadow the depth map location is set to -1 instead of being looked up.
        depthMapLoc = (shadow ? shader.getUniformLocation("u_depthMap") : -1);
        lightProjTransLoc = shader.getUniformLocation("u_lightProjTrans");
        cameraLightDirLoc = shader.getUniformLocation("u_cameraSpaceLightDir");
        alphaLoc = shader.getUniformLocation("u_alpha");
        ambientLoc = shader.getUniformLocation("u_ambient");
        diffuseLoc = shader.getUniformLocation("u_diffuse");
        specularLoc = shader.getUniformLocation("u_specular");
        shininessLoc = shader.getUniformLocation("u_shininess");

        bodyLoc = shader.getUniformLocation("u_body");
        inkLoc = shader.getUniformLocation("u_ink");
    }

    /**
     * Must be called before render in each pass, because render depends on the bound program and
     * on the stored base transform.
     */
    public void begin(Matrix4 projTrans,
                      Matrix4 baseTransform,
                      Vector3 directionalLight,
                      Matrix4 lightSpaceTransform,
                      RenderContext lastBatch) {
        this.baseTransform = baseTransform;
        Vector3 lightDir = this.lightDir;
        lightDir.set(directionalLight);
        // rot applies only the matrix's 3x3 rotation part and ignores translation, which moves the
        // light direction into camera space. nor then rescales it to unit length; for example,
        // light (0, 0, -2) with an identity base becomes (0, 0, -1).
        lightDir.rot(baseTransform);
        lightDir.nor();

        final ShaderProgram shader = this.shader;
        shader.bind();
        shader.setUniformf(cameraLightDirLoc, lightDir.x, lightDir.y, lightDir.z);
        shader.setUniformMatrix(lightProjTransLoc, lightSpaceTransform);
        shader.setUniformMatrix(projTransLoc, projTrans);

        // A less-or-equal depth test with depth writes on lets dice hide each other by depth, and
        // back faces are culled.
        lastBatch.setDepthTest(GL20.GL_LEQUAL);
        lastBatch.setCullFace(GL20.GL_BACK);
        lastBatch.setDepthMask(true);
    }

    public void render(Renderable renderable) {
        final Matrix4 worldTrans = renderable.worldTransform;
        scratchMatrix.set(worldTrans);
        // mulLeft gives baseTransform times worldTrans, so the world transform is applied first
        // and the base transform second, yielding the world-view matrix.
        scratchMatrix.mulLeft(this.baseTransform);

        final ShaderProgram shader = this.shader;
        shader.setUniformMatrix(worldViewTransLoc, scratchMatrix);
        shader.setUniformMatrix(worldTransLoc, renderable.worldTransform);

        // Draws with whatever uniforms begin and the two lines above left set on the program.
        renderable.meshPart.render(this.shader);
    }

    @Override public void dispose() {shader.dispose();}
}
