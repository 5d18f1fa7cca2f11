// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package broadphase;

import app.physics.Helpers;
import collision.CollisionDispatcher;

/** The broadphase: hands out the pair cache; every pair is tested, so removal needs no bookkeeping. */
public class SolverTable {
    public final Helpers pairCache = new Helpers();

    public Helpers getParentState() {
        return pairCache;
    }

    public void removeBinding(ActorTag tag, CollisionDispatcher dispatcher) {
        dispatcher.removeManifolds(tag.body);
    }
}
