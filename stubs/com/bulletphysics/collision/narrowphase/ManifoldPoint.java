// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package com.bulletphysics.collision.narrowphase;

import com.badlogic.gdx.math.Vector3;

/** One contact point: world position, normal (towards body0), depth and the impulse applied (j). */
public class ManifoldPoint {
    public final Vector3 position = new Vector3();
    public final Vector3 normal = new Vector3();
    public float depth;
    public float j;
}
