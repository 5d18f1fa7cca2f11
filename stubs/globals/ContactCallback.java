// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package globals;

import collision.Body;

/** Told when two bodies that touched no longer touch. */
public abstract class ContactCallback {
    public abstract void onSeparate(Body body0, Body body1);
}
