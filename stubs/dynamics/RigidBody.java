// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package dynamics;

import com.badlogic.gdx.math.Vector3;

import collision.Body;
import linearmath.MotionState;

public class RigidBody extends Body {
    public final float inverseMass;
    public final Vector3 invInertiaLocal = new Vector3();
    /** gravity * mass, the force the world applies each step. */
    public final Vector3 gravity = new Vector3();
    public final Vector3 linearVelocity = new Vector3();
    public final Vector3 angularVelocity = new Vector3();
    public final Vector3 totalForce = new Vector3();
    public final Vector3 totalTorque = new Vector3();
    public final Vector3 linearFactor = new Vector3(1, 1, 1);
    public final Vector3 angularFactor = new Vector3(1, 1, 1);
    /** What PhysicsActor.getPosition reads: its callers (air hockey, passe trappe) cap the puck's speed with it. */
    public final Vector3 position = linearVelocity;
    public float linearDamping;
    public float angularDamping;
    public float deactivationTime;
    public MotionState motionState;

    public RigidBody(RigidBodyInfo info) {
        inverseMass = info.mass == 0f ? 0f : 1f / info.mass;
        Vector3 i = info.localInertia;
        invInertiaLocal.set(i.x == 0f ? 0f : 1f / i.x, i.y == 0f ? 0f : 1f / i.y, i.z == 0f ? 0f : 1f / i.z);
        collisionShape = info.shape;
        friction = info.friction;
        restitution = info.restitution;
        linearDamping = info.linearDamping;
        angularDamping = info.angularDamping;
        if (inverseMass == 0f) collisionFlags |= 1;
        setMotionState(info.motionState);
    }

    public static RigidBody asRigidBody(Body body) {
        return body instanceof RigidBody ? (RigidBody) body : null;
    }

    /** Takes the motion state's pose as the body's. */
    public void setMotionState(MotionState state) {
        motionState = state;
        if (state != null) state.getWorldTransform(worldTransform);
    }

    /** Moves the body to the position, its rotation kept. */
    public void setTransform(Vector3 origin) {
        worldTransform.origin.set(origin);
        if (motionState != null) motionState.setWorldTransform(worldTransform);
    }

    public void applyCentralForce(Vector3 force) {
        totalForce.add(force);
    }

    public void clearForces() {
        totalForce.setZero();
        totalTorque.setZero();
    }

    public void setLinearVelocity(Vector3 v) {
        linearVelocity.set(v);
    }

    public void setAngularVelocity(Vector3 v) {
        angularVelocity.set(v);
    }

    public void activate() {
        if (inverseMass == 0f) return;
        if (activationState != 4 && activationState != 5) activationState = 1;
        deactivationTime = 0f;
    }

    /** Writes the world inverse inertia times v into out. */
    public Vector3 applyInvInertia(Vector3 v, Vector3 out) {
        worldTransform.unrotate(v, out).scl(invInertiaLocal);
        return worldTransform.rotate(out, out);
    }

    /** Applies an impulse at r (from the centre). */
    public void applyImpulse(Vector3 impulse, Vector3 r) {
        if (inverseMass == 0f) return;
        linearVelocity.x += impulse.x * inverseMass * linearFactor.x;
        linearVelocity.y += impulse.y * inverseMass * linearFactor.y;
        linearVelocity.z += impulse.z * inverseMass * linearFactor.z;
        Vector3 t = applyInvInertia(new Vector3(r).crs(impulse), new Vector3()).scl(angularFactor);
        angularVelocity.add(t);
    }

    /** The velocity of the body's point at r (from the centre). */
    public Vector3 velocityAt(Vector3 r, Vector3 out) {
        return out.set(angularVelocity).crs(r).add(linearVelocity);
    }
}
