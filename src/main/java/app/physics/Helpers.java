package app.physics;

import com.badlogic.gdx.math.Vector3;

import broadphase.ActorTag;
import collision.CollisionDispatcher;
import linearmath.Shape;

/**
 * Base of the collision shapes (kind, margin, bounds under a pose); the broadphase's pair cache is
 * one too, where applyBinding drops the contacts of a body leaving the world.
 */
public class Helpers {
    /** The shape kind. */
    public int getStateStore() {
        return 0;
    }

    /** The collision margin. */
    public float getProgress() {
        return 0f;
    }

    /** Writes the shape's bounds under the transform into min and max. */
    public void onRenderPart(Shape transform, Vector3 min, Vector3 max) {
        min.set(transform.origin);
        max.set(transform.origin);
    }

    public void applyBinding(ActorTag tag, CollisionDispatcher dispatcher) {
        dispatcher.removeManifolds(tag.body);
    }
}
