/*
 * Describes one dice skin: its model and texture sources, two colours, bevel, scale and radius,
 * and a fixed six sides. The first constructor sets fixed geometry defaults. The second copies the
 * sides, asset sources and texture path from an existing spec and takes new colours and geometry.
 * createInstance and createView each resolve the model through modelRequest and wrap a new
 * ModelInstance, in a physics body or in a preview actor, passing this spec along to it.
 * FACE_DIRECTIONS gives one axis-aligned unit vector per face.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import app.physics.PhysicsWorld;
import app.physics.SwitchableBody;

public final class SkinSpec implements Disposable {
    /** One direction per die face */
    public static final Vector3[] FACE_DIRECTIONS;

    static {
        new Vector3();
        // Three entries are libGDX's shared Vector3.Z, X and Y constants, not copies, so any code
        // that mutates one of those entries changes the library constants too.
        FACE_DIRECTIONS = new Vector3[]{new Vector3(0f, -1f, 0f), new Vector3(-1f, 0f, 0f), Vector3.Z,
                                        new Vector3(0f, 0f, -1f), Vector3.X, Vector3.Y};
    }

    public final AssetManager assets;
    public final AssetRequest modelRequest;
    public final AssetRequest textureRequest;
    public final int sides;
    public final String texturePath;
    public final Color primary;
    public final Color secondary;
    public final float bevel;
    public final float scale;
    public final float radius;

    public SkinSpec(AssetManager assets,
                    AssetRequest modelRequest,
                    AssetRequest textureRequest,
                    Color primary,
                    Color secondary) {
        this.primary = primary;
        this.secondary = secondary;
        bevel = 0.6f;
        scale = 1;
        // With the scale of 1, the radius comes to 100.
        radius = 1 * 100f;

        this.assets = assets;
        this.modelRequest = modelRequest;
        this.textureRequest = textureRequest;
        sides = 6;
        // The second constructor copies this value, so with these two constructors texturePath is
        // always null and both factory methods take their null branch.
        texturePath = null;
    }

    /**
     * Keeps sides, assets, requests and texture path from spec. The colours and geometry come from
     * the arguments.
     */
    public SkinSpec(SkinSpec spec,
                    Color primary,
                    Color secondary,
                    float bevel,
                    float scale,
                    float radius) {
        // The sides count comes from the source spec, which makes it 6 for every spec built
        // through these constructors.
        sides = spec.sides;
        this.primary = primary;
        this.secondary = secondary;
        this.bevel = bevel;
        this.scale = scale;
        this.radius = radius;

        assets = spec.assets;
        modelRequest = spec.modelRequest;
        textureRequest = spec.textureRequest;
        texturePath = spec.texturePath;
    }

    /**
     * Holds nothing of its own. The assets and requests are not released here.
     */
    @Override public void dispose() {
    }

    /**
     * Builds a new RenderableGroup on every call. A null texturePath passes no texture array.
     * modelRequest.get(assets) must yield a Model, or the cast throws.
     */
    public final SwitchableBody createInstance(PhysicsWorld physics) {
        // modelRequest is resolved on every call, so each body gets its own ModelInstance over the
        // same loaded Model.
        return new SwitchableBody(this,
                                  new ModelInstance((Model) modelRequest.get(assets),
                                                      texturePath == null ? null : new String[]{texturePath}),
                                  physics);
    }

    public final ModelPreviewActor createView() {
        String texturePath = this.texturePath;
        // The String[] cast picks the array overload for the null argument; the other branch
        // passes the texture path as a single String.
        return new ModelPreviewActor(this,
                                     texturePath == null ? new ModelInstance((Model) modelRequest.get(assets),
                                                                               (String[]) null) : new ModelInstance((Model) modelRequest.get(assets), texturePath));
    }

}
