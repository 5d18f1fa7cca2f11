// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package shapes;

import com.badlogic.gdx.math.Vector3;

import linearmath.Shape;

public class SphereShape extends ConvexShape {
    public static final int KIND = 8;

    public SphereShape(float radius) {
        implicitDimensions.x = radius;
        margin = radius;
    }

    @Override
    public int getStateStore() {
        return KIND;
    }

    public float getRadius() {
        return implicitDimensions.x;
    }

    @Override
    public void onRenderPart(Shape t, Vector3 min, Vector3 max) {
        float r = getRadius();
        min.set(t.origin).sub(r, r, r);
        max.set(t.origin).add(r, r, r);
    }
}
