/*
 * Contract for shadow backends, which render and draw using two kinds of camera, place bodies in a
 * physics world and are released through Disposable; the null implementation shows that each
 * method may do nothing and that getShadowArray may return null.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.graphics.OrthographicCamera;
import app.physics.PhysicsWorld;

public interface ShadowRenderer extends Disposable {

    void renderShadow(OrthographicCamera camera, FloatArray texturesUpdated, Vector2 cullRegion);

    Array getShadowArray();

    void placeShadow(PhysicsWorld physicsWorld);

    void drawShadow(OffsetPerspectiveCamera camera, Matrix4 globalTransform, Vector3 cullingRegion, float cullingTime);


}
