// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package collision;

import broadphase.SolverTable;
import util.ObjectArray;

public class CollisionWorld {
    public final CollisionDispatcher dispatcher;
    public final SolverTable broadphase;
    public final ObjectArray collisionObjects = new ObjectArray();

    public CollisionWorld(CollisionDispatcher dispatcher, SolverTable broadphase) {
        this.dispatcher = dispatcher;
        this.broadphase = broadphase;
    }
}
