// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package dynamics;

import com.badlogic.gdx.math.Vector3;

import app.physics.Helpers;
import linearmath.MotionState;

/** What a rigid body is built from. */
public class RigidBodyInfo {
    public final float mass;
    public final MotionState motionState;
    public final Helpers shape;
    public final Vector3 localInertia = new Vector3();
    public float friction = 0.5f;
    public float restitution;
    public float linearDamping;
    public float angularDamping;

    public RigidBodyInfo(float mass, MotionState motionState, Helpers shape, Vector3 localInertia) {
        this.mass = mass;
        this.motionState = motionState;
        this.shape = shape;
        this.localInertia.set(localInertia);
    }

    /** A static body (mass 0). */
    public RigidBodyInfo(Helpers shape) {
        this(0f, null, shape, Vector3.Zero);
    }
}
