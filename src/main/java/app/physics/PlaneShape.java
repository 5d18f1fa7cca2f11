package app.physics;

import com.badlogic.gdx.math.Matrix4;

/**
 * A compound of static shapes (planes and boxes) built child by child, as createPlane returns it.
 */
public abstract class PlaneShape extends BodyHandle {
    public PlaneShape(Helpers shape) {
        super(shape);
    }

    public abstract void expandBounds(Matrix4 matrix, BodyHandle handle);
}
