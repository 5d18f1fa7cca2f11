// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package broadphase;

import collision.Body;

/** A body's entry in the broadphase. */
public class ActorTag {
    public final Body body;

    public ActorTag(Body body) {
        this.body = body;
    }
}
