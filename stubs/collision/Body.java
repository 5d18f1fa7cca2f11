// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package collision;

import app.physics.Helpers;
import broadphase.ActorTag;
import linearmath.Shape;

/** A collision object: pose, shape, flags (1 static, 2 kinematic) and the caller's pointer. */
public class Body {
    public final Shape worldTransform = new Shape();
    public Helpers collisionShape;
    public ActorTag broadphaseHandle;
    public int collisionFlags;
    public int activationState = 1;
    public Object userPointer;
    public float friction = 0.5f;
    public float restitution;

    public boolean isStaticOrKinematic() {
        return (collisionFlags & 3) != 0;
    }

    public boolean isActive() {
        return activationState != 2 && activationState != 5;
    }

    public void setActivationState(int state) {
        activationState = state;
    }
}
