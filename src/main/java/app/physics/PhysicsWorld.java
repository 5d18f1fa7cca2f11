/*
 * Owns the discrete simulation and drives it. Each step first lets every registered GoalPanel
 * update, then advances the simulation in fixed sub-steps, and then reports every contact point in
 * the dispatcher's manifolds to the ImpactListeners as id pairs. Ids come from nextId and are
 * stored as each body's userPointer. readState and writeState copy x, y and z-rotation for all
 * collision objects to and from an int array. The constructor registers a contact adapter in a
 * thread-local holder, and dispose removes it.
 */
package app.physics;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;

import broadphase.SolverTable;
import collision.Body;
import collision.CollisionDispatcher;
import collision.DefaultConfig;
import dynamics.DiscreteWorld;
import dynamics.RigidBody;
import dynamics.RigidBodyInfo;
import globals.SingletonHolder;
import globals.Timing;
import linearmath.Clock;
import linearmath.ProfileNode;
import linearmath.ProfileRoot;
import linearmath.Shape;
import shapes.BoundsShape;
import shapes.BoxShape;
import shapes.CylinderShape;
import solver.ConstraintSolver;
import util.ObjectArray;
import util.Vector3Pool;

import java.util.Iterator;

public class PhysicsWorld implements Disposable {
    public final DiscreteWorld simulation;
    public final int maxSteps;
    public int nextId;
    public final Array listeners = new Array<>();
    public final SnapshotArray<GoalPanel> bodies = new SnapshotArray<>(GoalPanel.class);
    private final WorldContactAdapter contactAdapter;

    public PhysicsWorld(Vector3 gravity) {
        // At most 5 sub-steps run per step call. nextId starts at 1, so id 0 stays free; contact
        // reports use 0 for bodies without an Integer userPointer.
        this.maxSteps = 5;
        this.nextId = 1;
        new Matrix4();

        DefaultConfig config = new DefaultConfig(0);
        CollisionDispatcher dispatcher = new CollisionDispatcher(config);
        SolverTable pairCache = new SolverTable();
        ConstraintSolver solver = new ConstraintSolver();
        this.simulation = new DiscreteWorld(dispatcher, pairCache, solver);

        DiscreteWorld world = this.simulation;
        world.gravity.set(gravity);
        ObjectArray bodies = world.collisionObjects;
        int count = world.collisionObjects.size;

        for (int i = 0; i < count; ++i) {
            Body body = (Body) bodies.items[i];
            RigidBody rigidBody = RigidBody.asRigidBody(body);
            if (rigidBody != null && rigidBody.inverseMass != 0f) {
                // A body's gravity is stored as the world gravity times its mass (1/inverseMass);
                // bodies with inverseMass 0 are skipped, which avoids a division by zero.
                rigidBody.gravity.set(gravity).scl(1f / rigidBody.inverseMass);
            }
        }

        WorldContactAdapter adapter = new WorldContactAdapter(this);
        this.contactAdapter = adapter;
        SingletonHolder callbackHolder = SingletonHolder.threadLocal.get();
        callbackHolder.contactCallback = adapter;
    }

    public final void step(float deltaTime) {
        SnapshotArray<GoalPanel> behaviors = this.bodies;
        // begin and end snapshot the array, so an update may add or remove panels without
        // disturbing this loop. Updates run before simulating, so forces they apply act in this
        // step.
        GoalPanel[] items = behaviors.begin();
        int count = behaviors.size;
        for (int i = 0; i < count; ++i) {
            items[i].update(deltaTime);
        }
        behaviors.end();

        DiscreteWorld world = this.simulation;
        ProfileNode profile = ProfileRoot.node;
        profile.call();
        if (profile.recursionCounter++ == 0) {
            Clock clock = Timing.clock;
            long elapsedMicros = (System.currentTimeMillis() * 1000000L - clock.startTime) / 1000L;
        }
        Clock clock = Timing.clock;
        long elapsedMicros = (System.currentTimeMillis() * 1000000L - clock.startTime) / 1000L;
        long startNanos = System.currentTimeMillis() * 1000000L;
        // The pool depth is saved here and restored in the finally block, so vectors obtained
        // during the step are returned even if the step throws.
        Vector3Pool pool = Vector3Pool.instance();
        int poolDepth = pool.depth;
        int maxSubSteps = this.maxSteps;
        float timeStep = deltaTime;
        int subSteps;
        try {
            if (maxSubSteps != 0) {
                // fixed 60 Hz sub-steps, the remainder is carried over in localTime
                float time = world.localTime + timeStep;
                world.localTime = time;
                // For example, a carried 0.01 plus a deltaTime of 0.03 gives 0.04: two sub-steps
                // of 1/60 s run and about 0.0067 s carries over.
                timeStep = 0.016666668f;
                if (time >= 0.016666668f) {
                    subSteps = (int) (time / 0.016666668f);
                    world.localTime = time - subSteps * 0.016666668f;
                } else {
                    subSteps = 0;
                }
            } else {
                // variable step: one step of the given length unless it is zero
                world.localTime = timeStep;
                // Steps shorter than float epsilon count as zero and run no step.
                if (!(Math.abs(timeStep) < 1.1920929e-07f)) {
                    maxSubSteps = 1;
                    subSteps = 1;
                } else {
                    maxSubSteps = 0;
                    subSteps = 0;
                }
            }
            ObjectArray objects = world.collisionObjects;
            if (subSteps != 0) {
                // Gravity is applied once, as a force, to every active dynamic body before the
                // sub-steps; the clearForces loop afterwards removes it along with all other
                // forces.
                world.saveKinematicState(timeStep);
                for (int i = 0; i < objects.size; i++) {
                    RigidBody body = RigidBody.asRigidBody((Body) objects.items[i]);
                    if (body != null && body.isActive() && !body.isStaticOrKinematic()) {
                        body.applyCentralForce(body.gravity);
                    }
                }
                // The sub-step count is capped at maxSubSteps. For example, 0.2 s yields 12
                // sub-steps but only 5 run, and because localTime already dropped all 12 steps'
                // worth, the rest of that time is lost.
                if (subSteps <= maxSubSteps) {
                    maxSubSteps = subSteps;
                }
                for (int i = 0; i < maxSubSteps; i++) {
                    world.internalSingleStepSimulation(timeStep);
                    world.synchronizeMotionStates();
                }
            }
            // This runs even when no sub-step ran, so motion states are synchronized on every
            // call.
            world.synchronizeMotionStates();
            // All forces are cleared here, including ones applied during updates, so each force
            // lasts for one step call.
            for (int i = 0; i < objects.size; i++) {
                RigidBody body = RigidBody.asRigidBody((Body) objects.items[i]);
                if (body != null) {
                    body.clearForces();
                }
            }
            ProfileNode finishedProfile = ProfileRoot.node;
        } finally {
            Clock stepClock = Timing.clock;
            long elapsedMillis = (System.currentTimeMillis() * 1000000L - startNanos) / 1000000L;
            pool.restore(poolDepth);
        }

        // For every manifold, each contact point triggers onImpact on each listener, so a pair
        // with three points notifies every listener three times.
        int numManifolds = this.simulation.dispatcher.getCount();
        for (int i = 0; i < numManifolds; ++i) {
            PersistentManifold manifold = this.simulation.dispatcher.getManifold(i);
            // Each of the manifold's two objects maps to its RigidBody Integer userPointer, or to
            // 0 otherwise.
            Object body0 = manifold.b;
            int id0 = 0;
            if (body0 instanceof RigidBody) {
                RigidBody r1 = (RigidBody) body0;
                Object userObj0 = r1.userPointer;
                if (userObj0 instanceof Integer) {
                    id0 = (Integer) userObj0;
                }
            }

            Object body1 = manifold.c;
            int id1 = 0;
            if (body1 instanceof RigidBody) {
                RigidBody r2 = (RigidBody) body1;
                Object userObj1 = r2.userPointer;
                if (userObj1 instanceof Integer) {
                    id1 = (Integer) userObj1;
                }
            }

            int points = manifold.d;
            for (int j = 0; j < points; ++j) {
                ManifoldPoint point = manifold.a[j];
                Iterator<ImpactListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    // point.j is passed as the strength argument.
                    iterator.next().onImpact(id0, id1, point.j);
                }
            }
        }
    }

    public final int addBody(BodyHandle actor, float mass, float inertia) {
        int id = nextId;
        nextId = id + 1;
        // The info is built from the handle's shape; the second argument becomes friction and the
        // third restitution.
        RigidBodyInfo info = new RigidBodyInfo(actor.shape);
        info.friction = mass;
        info.restitution = inertia;
        RigidBody rigidBody = new RigidBody(info);
        // The id is stored as userPointer so contact reports name this body.
        rigidBody.userPointer = id;
        rigidBody.setActivationState(2);
        simulation.addRigidBody(rigidBody);
        return id;
    }

    public final int getStateSize() {
        // Three ints per collision object: x, y and angle as raw float bits; e.g. 4 objects need
        // 12 ints.
        return simulation.collisionObjects.size * 3;
    }

    public final void readState(int offset, int[] data) {
        ObjectArray bodies = simulation.collisionObjects;
        Shape transform = new Shape();
        int count = bodies.size;

        // Entries are read in collisionObjects order, so the data must come from writeState over
        // the same objects in the same order.
        for (int i = 0; i < count; ++i) {
            Body body = (Body) bodies.get(i);

            transform.origin.x = Float.intBitsToFloat(data[offset]);
            transform.origin.y = Float.intBitsToFloat(data[offset + 1]);
            // The angle is in radians and becomes a rotation about z.
            float angle = Float.intBitsToFloat(data[offset + 2]);
            transform.basis.setToRotationRad(angle);

            if (body instanceof RigidBody) {
                RigidBody rigidBody = (RigidBody) body;
                rigidBody.clearForces();
                // Forces are always cleared; velocities are zeroed only when collisionFlags is not
                // 1.
                if (rigidBody.collisionFlags != 1) {
                    Vector3 zero = Vector3.Zero;
                    rigidBody.setLinearVelocity(zero);
                    rigidBody.setAngularVelocity(zero);
                }
                rigidBody.worldTransform.set(transform);
                if (rigidBody.motionState != null) {
                    rigidBody.motionState.setWorldTransform(transform);
                }
            } else {
                // Objects that are not rigid bodies only take the transform.
                body.worldTransform.set(transform);
            }
            offset += 3;
        }
    }

    public final void writeState(int offset, int[] data) {
        ObjectArray bodies = simulation.collisionObjects;
        Matrix3 rotation = new Matrix3();
        Vector3 translation = new Vector3();
        int count = bodies.size;

        for (int i = 0; i < count; ++i) {
            Body body = (Body) bodies.get(i);
            Shape transform = body.worldTransform;

            rotation.set(transform.basis);
            translation.set(transform.origin);

            // floatToIntBits keeps the exact bits, so readState restores identical floats; z
            // translation and any tilt out of the xy plane are not stored.
            data[offset] = Float.floatToIntBits(translation.x);
            data[offset + 1] = Float.floatToIntBits(translation.y);
            // getRotationRad gives the angle of rotation about z.
            data[offset + 2] = Float.floatToIntBits(rotation.getRotationRad());
            offset += 3;
        }
    }

    @Override
    public final void dispose() {
        // Only detaches this world's contact callback. Bodies stay in the simulation.
        SingletonHolder callbackHolder = SingletonHolder.threadLocal.get();
        // The callback is cleared only if this world's adapter is still registered, so it never
        // removes another world's callback.
        if (callbackHolder.contactCallback == contactAdapter) {
            callbackHolder.contactCallback = null;
        }
    }

    public static BoundsCalculator createPlane() {
        // Returns a BoundsCalculator over a new BoundsShape, which expandBounds then fills.
        BoundsShape shape = new BoundsShape();
        return new BoundsCalculator(shape);
    }

    public static BodyHandle createSphere(Vector3 center, float radius) {
        // Wraps a CylinderShape built from the given center and radius.
        CylinderShape shape = new CylinderShape(center, radius);
        return new BodyHandle(shape);
    }

    public static BodyHandle createBox(Vector3 size) {
        BoxShape shape = new BoxShape(size);
        return new BodyHandle(shape);
    }
}
