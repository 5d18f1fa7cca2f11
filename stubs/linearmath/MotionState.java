// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package linearmath;

/** Hands a body's pose to and from what it moves (a model, an actor). */
public abstract class MotionState {
    public abstract Shape getWorldTransform(Shape out);

    public abstract void setWorldTransform(Shape transform);
}
