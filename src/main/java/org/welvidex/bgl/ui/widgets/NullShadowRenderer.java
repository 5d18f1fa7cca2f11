/*
 * ShadowRenderer that renders and draws nothing and disposes nothing. Its only action is
 * placeShadow, which adds to the physics world a sphere built at (0, 1, 0) with argument 0,
 * passing 1.01 and 0 to addBody.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.graphics.OrthographicCamera;
import app.physics.PhysicsWorld;

public final class NullShadowRenderer implements ShadowRenderer {

    @Override
    public void renderShadow(OrthographicCamera camera, FloatArray texturesUpdated, Vector2 cullRegion) {
    }

    @Override
    public Array getShadowArray() {
        // Callers get null here, not an empty array.
        return null;
    }

    @Override
    public void placeShadow(PhysicsWorld physicsWorld) {
        Vector3 vector = new Vector3(0, 1, 0);
        physicsWorld.addBody(PhysicsWorld.createSphere(vector, 0), 1.01f, 0);
    }

    @Override
    public void drawShadow(OffsetPerspectiveCamera camera, Matrix4 globalTransform, Vector3 cullingRegion, float cullingTime) {
    }

    @Override
    public void dispose() {
    }
}
