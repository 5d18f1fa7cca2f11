/*
 * Lets one box-shaped object switch between dynamic and kinematic simulation. The constructor
 * builds both bodies from one shared box shape and gives the dynamic one a mass of 2.006389 with
 * matching box inertia. The dynamic body starts in the world, holding the motion state. applyForce
 * and moveBody act on whichever body is active, setBodyTransform moves it together with the model,
 * and dispose takes it out of the world. Matrix4 transforms go through toTransform, which reuses
 * one static Shape.
 */
package app.physics;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import broadphase.ActorTag;
import collision.Body;
import collision.CollisionWorld;
import com.badlogic.gdx.Gdx;
import definitions.GameDefinition;
import dynamics.RigidBody;
import dynamics.RigidBodyInfo;
import linearmath.Shape;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import shapes.BoxShape;
import shapes.ConvexShape;
import util.Vector3Pool;

/**
 * Holds a dynamic and a kinematic body sharing one box shape. Only activeBody is in the world, and
 * the motionState follows it.
 */
public final class SwitchableBody implements Disposable {
    public static final Shape tmpTransform = new Shape();
    /**
     * Six unit vectors, one for each signed axis.
     */
    public static final Vector3[] directions = {
            new Vector3(0, -1, 0),
            new Vector3(-1, 0, 0),
            Vector3.Z,
            new Vector3(0, 0, -1),
            Vector3.X,
            Vector3.Y
    };
    public final Vector3 tmpVector;
    public final ModelInstance modelInstance;
    public final Object owner;
    public final RigidBody dynamicBody;
    public final RigidBody kinematicBody;
    public final GameDefinition motionState;
    public final PhysicsWorld world;
    public RigidBody activeBody;

    public SwitchableBody(Object owner, ModelInstance modelInstance, PhysicsWorld world) {
        this.modelInstance = modelInstance;
        this.owner = owner;
        this.world = world;

        // Half extents of 0.555 on each axis; both bodies share this shape.
        ConvexShape shape = new BoxShape(new Vector3(0.555f, 0.555f, 0.555f));
        tmpVector = new Vector3();
        Vector3Pool vectorPool = Vector3Pool.instance();
        Vector3 extents = vectorPool.obtain();

        Vector3Pool innerPool = Vector3Pool.instance();
        extents.set(shape.implicitDimensions);
        Vector3 margin = innerPool.obtain();
        margin.set(shape.margin, shape.margin, shape.margin);
        extents.add(margin);
        innerPool.release();

        // box inertia from the full extents including the margin
        float x2 = extents.x * 2;
        // Full widths are twice the extents, and 0.16719908 equals 2.006389 / 12, the dynamic mass
        // over 12, giving the box inertia m/12 * (b² + c²) on each axis.
        float y2 = extents.y * 2;
        float z2 = extents.z * 2;
        float x2sq = x2 * x2;
        float y2sq = y2 * y2;
        float z2sq = z2 * z2;
        tmpVector.set(0.16719908f * (y2sq + z2sq), 0.16719908f * (z2sq + x2sq), 0.16719908f * (x2sq + y2sq));
        vectorPool.release();

        RigidBodyInfo dynamicInfo = new RigidBodyInfo(2.006389f, null, shape, tmpVector);
        dynamicInfo.friction = 1.01f;
        // The kinematic info is built from the shape alone and takes the same friction.
        RigidBodyInfo kinematicInfo = new RigidBodyInfo(shape);
        kinematicInfo.friction = 1.01f;

        dynamicBody = new RigidBody(dynamicInfo);
        kinematicBody = new RigidBody(kinematicInfo);
        motionState = new GameDefinition(this);

        // Only the dynamic body starts in the world, and it holds the motion state.
        activeBody = dynamicBody;
        world.simulation.addRigidBody(dynamicBody);
        activeBody.setMotionState(motionState);
    }

    public static Shape toTransform(Matrix4 matrix) {
        // Returns the shared static tmpTransform; each call overwrites it, so callers must copy
        // the result before calling again.
        Shape tempShape = tmpTransform;
        float[] rot = tempShape.basis.val;
        float[] src = matrix.val;
        // Copies the Matrix4 rotation block column by column, and then the translation, as
        // expandBounds does.
        rot[0] = src[0];
        rot[3] = src[4];
        rot[6] = src[8];
        rot[1] = src[1];
        rot[4] = src[5];
        rot[7] = src[9];
        rot[2] = src[2];
        rot[5] = src[6];
        rot[8] = src[10];
        Vector3 pos = tempShape.origin;
        pos.x = src[12];
        pos.y = src[13];
        pos.z = src[14];
        return tempShape;
    }

    public final void applyForce(Vector3 force) {
        activeBody.clearForces();
        // The given vector becomes the active body's angular velocity after forces are cleared;
        // activate wakes the body.
        activeBody.setAngularVelocity(force);
        activeBody.activate();
    }

    public final void moveBody(Vector3 movement) {
        activeBody.clearForces();
        // Linear velocity is set only when collisionFlags is not 1.
        if (activeBody.collisionFlags != 1) {
            activeBody.setLinearVelocity(movement);
        }
        activeBody.activate();
    }

    /**
     * Does nothing if already in the requested mode. The broadphase binding is cleared through the
     * dispatcher before removal. The other body then takes the modelInstance's current transform and
     * the motionState, and is re-added.
     */
    public final void setKinematic(boolean kinematic) {
        // The current mode is read from which body is active; e.g. setKinematic(true) while
        // kinematicBody is active returns at once.
        if (kinematic == (activeBody == kinematicBody)) return;
        PhysicsWorld worldHolder = world;
        CollisionWorld physicsWorld = worldHolder.simulation;
        ActorTag tag = activeBody.broadphaseHandle;
        if (tag != null) {
            Helpers helpersParent = physicsWorld.broadphase.getParentState();
            helpersParent.applyBinding(tag, physicsWorld.dispatcher);
            physicsWorld.broadphase.removeBinding(tag, physicsWorld.dispatcher);
            activeBody.broadphaseHandle = null;
        }
        // The outgoing body also leaves the world's object list, not just the broadphase.
        physicsWorld.collisionObjects.remove(activeBody);

        GameDefinition motionState = this.motionState;
        ModelInstance rc = modelInstance;
        RigidBody dynBody = dynamicBody;
        RigidBody kinBody = kinematicBody;

        if (kinematic) {
            // The outgoing body drops the motion state, so only the active body reports to it.
            dynBody.setMotionState(null);
            Shape shape = toTransform(rc.transform);
            kinBody.worldTransform.set(shape);
            kinBody.setMotionState(motionState);
            activeBody = kinBody;
        } else {
            kinBody.setMotionState(null);
            Shape shape = toTransform(rc.transform);
            dynBody.worldTransform.set(shape);
            dynBody.setMotionState(motionState);
            activeBody = dynBody;
            // Forces and velocities are reset so the dynamic body does not resume the motion it
            // had when it was switched out.
            dynBody.clearForces();
            Vector3 zero = Vector3.Zero;
            activeBody.setLinearVelocity(zero);
            activeBody.setAngularVelocity(zero);
        }

        // Re-adding puts the incoming body into the simulation in place of the removed one.
        worldHolder.simulation.addRigidBody(activeBody);
    }

    @Override
    public final void dispose() {
        PhysicsWorld worldHolder = world;
        CollisionWorld physicsWorld = worldHolder.simulation;
        Body activeBody = this.activeBody;
        // Runs the same unbind-and-remove sequence as setKinematic, applied to the active body.
        ActorTag tag = activeBody.broadphaseHandle;
        if (tag != null) {
            Helpers helpersParent = physicsWorld.broadphase.getParentState();
            helpersParent.applyBinding(tag, physicsWorld.dispatcher);
            physicsWorld.broadphase.removeBinding(tag, physicsWorld.dispatcher);
            activeBody.broadphaseHandle = null;
        }
        physicsWorld.collisionObjects.remove(activeBody);
    }

    /**
     * Updates the render transform, the body and the motionState together, so all three stay
     * consistent.
     */
    public final void setBodyTransform(Matrix4 matrix4) {
        modelInstance.transform.set(matrix4);
        Body obj = activeBody;
        // Both the body and the motion state get a fresh toTransform result, because every call
        // rewrites the shared tmpTransform.
        Shape shape = toTransform(matrix4);
        obj.worldTransform.set(shape);

        motionState.setWorldTransform(toTransform(matrix4));
    }
}
