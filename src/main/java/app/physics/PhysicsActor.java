/*
 * Creates a sphere rigid body for one actor and adds it to the stage's simulation with a fresh id
 * as userPointer, so contact reports can name it. The body is restricted to moving in the xy plane
 * and turning about z. moveBy pushes it with a force, getPosition reads its position back, and
 * setTransform places it directly. The temp vectors and transform are shared scratch space, so
 * getPosition's result is overwritten by the next call.
 */
package app.physics;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import org.welvidex.bgl.ui.widgets.ActorAnchor;

import dynamics.RigidBody;
import dynamics.RigidBodyInfo;
import app.game.SceneCamera;
import linearmath.Shape;
import shapes.SphereShape;

public final class PhysicsActor implements DragTarget, Disposable {
    public final Vector2 tempPosition2 = new Vector2();
    public final Vector3 tempPosition3 = new Vector3();
    public final Shape tempTransform = new Shape();
    public final int index;
    public final Vector2 center;
    public final float size;
    public final float radius;
    public final float radiusSquared;
    public final RigidBody body;
    public Rectangle bounds = null;
    public final float invScale;
    public float scale;
    public ActorAnchor widget;

    public PhysicsActor(SceneCamera stage, float x, float y, float s, float density, float linearDamping, float angularDamping) {
        // Takes the stage's next id and advances the counter, so each actor built from one stage
        // gets a distinct index.
        index = stage.nextId++;
        ActorMotionState motionState = new ActorMotionState(this);
        center = new Vector2(x, y);
        size = s;
        radius = size * 0.5f;
        radiusSquared = radius * radius;

        // Mass is the density times 1.5; e.g. density 2 gives mass 3.
        float mass = density * 1.5f;
        SphereShape hull = new SphereShape(radius);
        // inertia of a solid sphere: 0.4 * m * r^2
        float inertia = hull.getRadius();
        // Computed as r * 0.4m * r; e.g. radius 0.5 and mass 3 give 0.5 * 1.2 * 0.5 = 0.3 on every
        // axis.
        float massFactor = 0.4f * mass;
        inertia *= massFactor;
        float hullRadius = hull.getRadius();
        inertia *= hullRadius;

        tempPosition3.set(inertia, inertia, inertia);
        RigidBodyInfo info = new RigidBodyInfo(mass, motionState, hull, tempPosition3);
        info.friction = 0.5f;
        info.restitution = 1f;
        info.linearDamping = linearDamping;
        info.angularDamping = angularDamping;

        body = new RigidBody(info);

        // A linear factor of (1,1,0) blocks movement along z, and an angular factor of (0,0,1)
        // allows spin only about z, keeping the body on the xy plane.
        Vector3 axisAngleScale = new Vector3(1, 1, 0);
        body.linearFactor.set(axisAngleScale);
        Vector3 translationScale = new Vector3(0, 0, 1);
        body.angularFactor.set(translationScale);

        body.collisionFlags = 8;
        body.setMotionState(motionState);
        body.userPointer = index;
        stage.simulation.addRigidBody(body);

        // invScale is the reciprocal of inverseMass, i.e. the body's mass, which moveBy uses to
        // turn a displacement into a force.
        invScale = 1f / body.inverseMass;
    }

    public final void moveBy(float dx, float dy, float dt) {
        float scale = this.invScale;
        Vector3 vel = this.tempPosition3;
        // Force equals displacement times mass divided by dt; e.g. dx 16, mass 3 and dt 0.05 give
        // 960.
        vel.x = dx * scale / dt;
        vel.y = dy * scale / dt;
        vel.z = 0f;
        // Wakes the body so that a sleeping one responds to the force.
        body.activate();
        body.applyCentralForce(vel);
    }

    public final Vector2 getPosition() {
        Vector3 pos = body.position;
        Vector3 vec = this.tempPosition3;
        vec.set(pos);
        float px = vec.x;
        Vector2 vec2 = this.tempPosition2;
        vec2.x = px;
        vec2.y = vec.y;
        // Returns the shared tempPosition2; copy it before calling again.
        return vec2;
    }

    @Override
    public final void dispose() {
    }

    public final void setTransform(float x, float y, float angle) {
        RigidBody body = this.body;
        // Forces and velocities are cleared so the body does not keep moving after being placed.
        body.clearForces();
        Vector3 vel = Vector3.Zero;
        body.setLinearVelocity(vel);
        body.setAngularVelocity(vel);

        Shape pose = this.tempTransform;
        // The center, the body's world transform and the motion state all receive this same pose.
        pose.basis.setToRotation(angle);
        Vector3 posn = pose.origin;
        posn.x = x;
        posn.y = y;
        posn.z = 0f;
        this.center.set(x, y);
        body.worldTransform.set(pose);
        body.motionState.setWorldTransform(pose);
    }
}
