// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package shapes;

import com.badlogic.gdx.math.Vector3;

import app.physics.Helpers;
import linearmath.Shape;

/** A static plane: the points p with normal . p == constant (in the body's frame); solid below it. */
public class CylinderShape extends Helpers {
    public static final int KIND = 28;
    public final Vector3 normal = new Vector3();
    public final float constant;

    public CylinderShape(Vector3 normal, float constant) {
        this.normal.set(normal).nor();
        this.constant = constant;
    }

    @Override
    public int getStateStore() {
        return KIND;
    }

    @Override
    public void onRenderPart(Shape t, Vector3 min, Vector3 max) {
        min.set(-1e30f, -1e30f, -1e30f);
        max.set(1e30f, 1e30f, 1e30f);
    }
}
