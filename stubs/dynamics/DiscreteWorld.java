// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package dynamics;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.collision.narrowphase.PersistentManifold;

import broadphase.ActorTag;
import broadphase.SolverTable;
import collision.CollisionDispatcher;
import collision.CollisionWorld;
import solver.ConstraintSolver;

/**
 * Steps rigid bodies: forces and damping, contacts, sequential impulses with friction and
 * restitution, integration, and sleeping of bodies that stay still.
 */
public class DiscreteWorld extends CollisionWorld {
    /**
     * These sleep thresholds are fixed and checked for each body on its own, zeroing its
     * velocities once it sleeps. Bullet's defaults are 0.8 linear, 1.0 angular and two seconds,
     * settable per body, and it puts whole islands of touching bodies to sleep together.
     */
    private static final float SLEEP_LINEAR = 0.1f;
    private static final float SLEEP_ANGULAR = 0.15f;
    private static final float SLEEP_TIME = 1f;

    public final Vector3 gravity = new Vector3(0, -10, 0);
    public final ConstraintSolver solver;
    public float localTime;

    public DiscreteWorld(CollisionDispatcher dispatcher, SolverTable broadphase, ConstraintSolver solver) {
        super(dispatcher, broadphase);
        this.solver = solver;
    }

    public void addRigidBody(RigidBody body) {
        if (body.inverseMass != 0f) body.gravity.set(gravity).scl(1f / body.inverseMass);
        body.broadphaseHandle = new ActorTag(body);
        collisionObjects.add(body);
    }

    /** Kinematic bodies take their pose from their motion state. */
    public void saveKinematicState(float timeStep) {
        // Only the pose is copied from the motion state. Bullet's saveKinematicState also derives
        // the body's velocity from how far the pose moved in timeStep, so here a kinematic body
        // keeps whatever velocity it already had, zero unless set, and contacts treat it that way.
        for (int i = 0; i < collisionObjects.size; i++) {
            RigidBody body = RigidBody.asRigidBody((collision.Body) collisionObjects.get(i));
            if (body != null && (body.collisionFlags & 2) != 0 && body.motionState != null) {
                body.motionState.getWorldTransform(body.worldTransform);
            }
        }
    }

    /** Hands the poses of moving bodies to their motion states. */
    public void synchronizeMotionStates() {
        for (int i = 0; i < collisionObjects.size; i++) {
            RigidBody body = RigidBody.asRigidBody((collision.Body) collisionObjects.get(i));
            if (body != null && body.motionState != null && !body.isStaticOrKinematic() && body.isActive()) {
                body.motionState.setWorldTransform(body.worldTransform);
            }
        }
    }

    private static boolean moving(RigidBody body) {
        return body != null && body.inverseMass != 0f && body.isActive();
    }

    public void internalSingleStepSimulation(float dt) {
        Array<RigidBody> bodies = new Array<>();
        for (int i = 0; i < collisionObjects.size; i++) {
            RigidBody body = RigidBody.asRigidBody((collision.Body) collisionObjects.get(i));
            if (moving(body)) bodies.add(body);
        }
        for (RigidBody body : bodies) {
            Vector3 v = body.linearVelocity;
            v.mulAdd(new Vector3(body.totalForce).scl(body.linearFactor), body.inverseMass * dt);
            v.scl((float) Math.pow(1f - body.linearDamping, dt));
            body.angularVelocity.add(body.applyInvInertia(new Vector3(body.totalTorque).scl(body.angularFactor), new Vector3()).scl(dt));
            body.angularVelocity.scl((float) Math.pow(1f - body.angularDamping, dt));
        }

        dispatcher.findContacts(collisionObjects);
        solveContacts(dt);

        Quaternion q = new Quaternion();
        Matrix3 rotation = new Matrix3();
        Matrix4 m4 = new Matrix4();
        for (RigidBody body : bodies) {
            if (!body.isActive()) continue;
            body.worldTransform.origin.mulAdd(body.linearVelocity, dt);
            Vector3 w = body.angularVelocity;
            float speed = w.len();
            if (speed * dt > 1e-7f) {
                rotation.setToRotation(new Vector3(w).scl(1f / speed), (float) Math.toDegrees(speed * dt));
                Matrix3 basis = body.worldTransform.basis;
                basis.mulLeft(rotation);
                q.setFromMatrix(true, basis).nor();
                basis.set(m4.set(q));
            }
            if (body.linearVelocity.len2() < SLEEP_LINEAR * SLEEP_LINEAR && w.len2() < SLEEP_ANGULAR * SLEEP_ANGULAR) {
                body.deactivationTime += dt;
                if (body.deactivationTime > SLEEP_TIME && body.activationState == 1) {
                    body.setActivationState(2);
                    body.linearVelocity.setZero();
                    body.angularVelocity.setZero();
                }
            } else {
                body.deactivationTime = 0f;
            }
        }
    }

    private static final class Contact {
        RigidBody a, b;
        ManifoldPoint point;
        final Vector3 ra = new Vector3(), rb = new Vector3(), n = new Vector3(), t1 = new Vector3(), t2 = new Vector3();
        float massN, massT1, massT2, target, friction, jt1, jt2;
    }

    private static float invMass(RigidBody body, Vector3 r, Vector3 d) {
        if (body == null || body.inverseMass == 0f) return 0f;
        Vector3 c = body.applyInvInertia(new Vector3(r).crs(d), new Vector3()).crs(r);
        return body.inverseMass + d.dot(c);
    }

    private static Vector3 relativeVelocity(Contact c, Vector3 out) {
        Vector3 vb = new Vector3();
        if (c.b != null) c.b.velocityAt(c.rb, vb);
        if (c.a != null) c.a.velocityAt(c.ra, out); else out.setZero();
        return out.sub(vb);
    }

    private void solveContacts(float dt) {
        Array<Contact> contacts = new Array<>();
        for (int i = 0; i < dispatcher.getCount(); i++) {
            PersistentManifold m = dispatcher.getManifold(i);
            RigidBody a = RigidBody.asRigidBody((collision.Body) m.b);
            RigidBody b = RigidBody.asRigidBody((collision.Body) m.c);
            if (!moving(a) && !moving(b)) continue;
            for (int p = 0; p < m.d; p++) {
                Contact c = new Contact();
                c.a = a;
                c.b = b;
                c.point = m.a[p];
                c.n.set(c.point.normal);
                if (a != null) c.ra.set(c.point.position).sub(a.worldTransform.origin);
                if (b != null) c.rb.set(c.point.position).sub(b.worldTransform.origin);
                if (Math.abs(c.n.x) > 0.7f) c.t1.set(c.n.y, -c.n.x, 0); else c.t1.set(0, c.n.z, -c.n.y);
                c.t1.nor();
                c.t2.set(c.n).crs(c.t1);
                c.massN = 1f / Math.max(invMass(a, c.ra, c.n) + invMass(b, c.rb, c.n), 1e-9f);
                c.massT1 = 1f / Math.max(invMass(a, c.ra, c.t1) + invMass(b, c.rb, c.t1), 1e-9f);
                c.massT2 = 1f / Math.max(invMass(a, c.ra, c.t2) + invMass(b, c.rb, c.t2), 1e-9f);
                c.friction = (a == null ? 0.5f : a.friction) * (b == null ? 0.5f : b.friction);
                float restitution = (a == null ? 0f : a.restitution) * (b == null ? 0f : b.restitution);
                float vn = relativeVelocity(c, new Vector3()).dot(c.n);
                float bounce = vn < -1f ? -restitution * vn : 0f;
                float push = 0.2f / dt * Math.max(c.point.depth - 0.005f, 0f);
                c.target = Math.max(bounce, Math.min(push, 4f));
                contacts.add(c);
            }
        }
        Vector3 v = new Vector3(), impulse = new Vector3();
        for (int iteration = 0; iteration < solver.iterations; iteration++) {
            for (Contact c : contacts) {
                float vn = relativeVelocity(c, v).dot(c.n);
                float j = Math.max(c.point.j + c.massN * (c.target - vn), 0f);
                apply(c, impulse.set(c.n).scl(j - c.point.j));
                c.point.j = j;

                float limit = c.friction * c.point.j;
                float jt = Math.max(-limit, Math.min(limit, c.jt1 - c.massT1 * relativeVelocity(c, v).dot(c.t1)));
                apply(c, impulse.set(c.t1).scl(jt - c.jt1));
                c.jt1 = jt;
                jt = Math.max(-limit, Math.min(limit, c.jt2 - c.massT2 * relativeVelocity(c, v).dot(c.t2)));
                apply(c, impulse.set(c.t2).scl(jt - c.jt2));
                c.jt2 = jt;
            }
        }
    }

    private static void apply(Contact c, Vector3 impulse) {
        if (c.a != null) c.a.applyImpulse(impulse, c.ra);
        if (c.b != null) c.b.applyImpulse(new Vector3(impulse).scl(-1f), c.rb);
    }
}
