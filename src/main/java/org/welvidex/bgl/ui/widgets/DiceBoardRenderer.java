/*
 * Loads a board model and two textures through an asset group, compiles three shader programs and
 * draws two mesh parts of the board with shadow-map lighting. The constructor fills modelList with
 * the renderables of the model's "Dice Board" node. drawShadow renders entry 1 with the carpet
 * shader and entry 2 with the wood shader, and entry 2 is also the one renderable put in the
 * shadow array. renderShadow reports eight rim points for the shadow fit, placeShadow registers a
 * matching collision shape, and dispose releases shaders, assets and pooled renderables.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import app.physics.BodyHandle;
import app.physics.BoundsCalculator;
import app.physics.PhysicsWorld;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import shapes.BoxShape;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

public final class DiceBoardRenderer implements ShadowRenderer {

    public final ShaderProgram overlayShader;
    public final ShaderProgram carpetShader;
    public final ShaderProgram woodShader;
    public final Texture colorTexture;
    public final Texture depthTexture;
    /**
     * Supplies the Renderable objects that getRenderables fills, and gets them back in dispose.
     */
    public final Pool<Renderable> vertexPool;
    /**
     * Renderables in getRenderables order. Entries 1 and 2 are read by index, so the model must
     * yield at least three parts.
     */
    public final Array modelList = new Array();
    public final Vector3 lightDir = new Vector3();
    /**
     * Scratch vector that both renderShadow and drawShadow overwrite.
     */
    public final Vector3 tmpPosition = new Vector3();
    public final Matrix4 lightMatrix = new Matrix4();

    public final Array shadowModels = new Array();
    public final AssetManager assets;
    public final GameDefinition assetGroup;

    /**
     * Appends eight points on a circle of radius 8.5 at height 0.5, in the camera's view space, to
     * shadowPoints as x,y pairs, and widens depthMinMax to cover their depths. The angles are 22.5
     * + 45·i, halfway between the rim boxes placeShadow puts at multiples of 45: i = 0 gives x =
     * 8.5·cos 22.5 ≈ 7.85, z ≈ 3.25. depthMinMax is only widened, never reset, so the caller sets
     * its starting range.
     */
    @Override
    public final void renderShadow(OrthographicCamera camera, FloatArray shadowPoints, Vector2 depthMinMax) {
        for (int i = 0; i < 8; i++) {
            float angle = 22.5f + 45 * i;
            float x = 8.5f * MathUtils.cosDeg(angle);
            float z = 8.5f * MathUtils.sinDeg(angle);
            tmpPosition.set(x, 0.5f, z);
            tmpPosition.mul(camera.view);
            shadowPoints.add(tmpPosition.x);
            shadowPoints.add(tmpPosition.y);
            // View space looks down negative z, so negating z gives a positive distance in front
            // of the camera.
            float depth = -tmpPosition.z;
            if (depth < depthMinMax.x) depthMinMax.x = depth;
            if (depth > depthMinMax.y) depthMinMax.y = depth;
        }
    }


    /**
     * Loads name.vert and name.frag; throws GdxRuntimeException with the shader log in the message
     * when it does not compile.
     */
    public static ShaderProgram compileShader(String name) {
        // name is a classpath prefix without extension. A missing file makes readString throw
        // before any shader is created.
        String vert = Gdx.files.classpath(name.concat(".vert")).readString();
        String frag = Gdx.files.classpath(name.concat(".frag")).readString();

        var shader = new ShaderProgram(vert, frag);
        if (!shader.isCompiled()) throw new GdxRuntimeException("Couldn't compile shader: " + shader.getLog());
        return shader;
    }

    public DiceBoardRenderer(AssetManager assets, AssetRequest model, AssetRequest color, AssetRequest depth) {
        this.assets = assets;
        this.assetGroup = new GameDefinition(new AssetRequest[]{model, color, depth}, 1 + 1 + 4);
        // Must come before the assets.get calls below, which throw for an asset that is not
        // loaded.
        this.assetGroup.load(assets);

        Model modelAsset = (Model) assets.get(model.fileName, model.type);
        ModelInstance dice = new ModelInstance(modelAsset, "Dice Board");

        overlayShader = compileShader("org/welvidex/bgl/ui/res/dice.board.overlay");
        carpetShader = compileShader("org/welvidex/bgl/ui/res/dice.board.carpet");
        woodShader = compileShader("org/welvidex/bgl/ui/res/dice.board.wood");
        colorTexture = (Texture) assets.get(color.fileName, color.type);
        depthTexture = (Texture) assets.get(depth.fileName, depth.type);

        vertexPool = new Pool<Renderable>() {
            @Override
            protected Renderable newObject() {
                return new Renderable();
            }
        };

        // Takes one Renderable from vertexPool per node part and appends it to modelList.
        dice.getRenderables(modelList, vertexPool);

        shadowModels.add((Renderable) modelList.get(2));
    }

    @Override
    public final Array getShadowArray() {
        return shadowModels;
    }

    /**
     * Builds one compound shape: a base box centred at y = -0.5, plus eight boxes of size (0.28,
     * 0.42, 3.45) every 45 degrees on a circle of radius 8 at y = 0.42. Rotating by -i·45 about Y
     * turns each box's local x outward, so its long z side runs along the circle and the eight
     * form an octagonal wall. For example, i = 2 puts a box at z = 8 with its long side parallel
     * to x.
     */
    @Override
    public final void placeShadow(PhysicsWorld world) {
        Matrix4 transform = new Matrix4();
        BoundsCalculator calculator = PhysicsWorld.createPlane();

        // Board base, then the eight rim segments around it
        calculator.expandBounds(transform.setTranslation(0.0f, -0.5f, 0.0f), new BodyHandle(new BoxShape(new Vector3(8.3f, 0.5f, 8.3f))));

        for (int i = 0; i < 8; i++) {
            BodyHandle block = PhysicsWorld.createBox(new Vector3(0.28f, 0.42f, 3.45f));
            double angle = i * 45 * MathUtils.degreesToRadians;
            float x = 8.0f * (float) Math.cos(angle);
            float z = 8.0f * (float) Math.sin(angle);
            // setToRotation clears the previous translation, so setTranslation has to follow it on
            // every pass.
            transform.setToRotation(Vector3.Y, -i * 45);
            transform.setTranslation(x, 0.42f, z);
            calculator.expandBounds(transform, block);
        }

        world.addBody(calculator, 1.01f, 0.0f);
    }

    @Override
    public final void dispose() {
        overlayShader.dispose();
        carpetShader.dispose();
        woodShader.dispose();
        assetGroup.unload(assets);

        Array models = modelList;
        Pool pool = vertexPool;
        // freeAll needs the list contents, so it runs before models.clear. pool.clear then drops
        // the freed objects.
        pool.freeAll(models);
        pool.clear();
        models.clear();
    }

    @Override
    public final void drawShadow(OffsetPerspectiveCamera camera, Matrix4 shadowMatrix, Vector3 worldLightDir, float alpha) {
        // Copies the negated direction into tmpPosition, so the caller's vector is not changed.
        worldLightDir = tmpPosition.set(worldLightDir).scl(-1.0f);

        lightDir.set(worldLightDir);
        // rot applies only the rotation part of the view matrix, moving a direction into camera
        // space without translation. nor then rescales it to unit length.
        lightDir.rot(camera.view);
        lightDir.nor();

        var shader = carpetShader;

        shader.bind();
        shader.setUniformf("u_alpha", alpha);
        shader.setUniformi("u_colorMap", 1);
        // Nothing here binds unit 0, so u_depthMap samples whatever the caller left there.
        shader.setUniformi("u_depthMap", 0);
        shader.setUniformf("u_ambient", 0.4f);
        shader.setUniformMatrix("u_lightProjTrans", shadowMatrix);
        // The carpet mesh gets only camera.combined with no world matrix, so its vertex positions
        // are used as world positions.
        shader.setUniformMatrix("u_mvp", camera.combined);

        depthTexture.bind(1);
        ((Renderable) modelList.get(1)).meshPart.render(shader);

        shader = woodShader;
        shader.bind();
        shader.setUniformf("u_alpha", alpha);
        shader.setUniformi("u_colorMap", 1);
        shader.setUniformi("u_depthMap", 0);
        // Camera-space light, the same space u_worldViewTrans maps the wood mesh into.
        shader.setUniformf("u_cameraSpaceLightDir", lightDir);
        shader.setUniformMatrix("u_lightProjTrans", shadowMatrix);
        shader.setUniformMatrix("u_projTrans", camera.projection);
        shader.setUniformf("u_specular", 1.0f);
        shader.setUniformf("u_shininess", 100.0f);
        shader.setUniformf("u_ambient", 0.4f);
        shader.setUniformf("u_diffuse", 0.6f);

        colorTexture.bind(1);

        Renderable part = (Renderable) modelList.get(2);
        lightMatrix.set(part.worldTransform);
        // Builds view * world in lightMatrix so part.worldTransform itself is not modified.
        lightMatrix.mulLeft(camera.view);
        shader.setUniformMatrix("u_worldViewTrans", lightMatrix);
        shader.setUniformMatrix("u_worldTrans", part.worldTransform);
        part.meshPart.render(shader);
    }
}
