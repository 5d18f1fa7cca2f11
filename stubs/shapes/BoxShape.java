// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package shapes;

import com.badlogic.gdx.math.Vector3;

import linearmath.Shape;

/** A box given by its half extents (the margin included). */
public class BoxShape extends ConvexShape {
    public static final int KIND = 0;

    public BoxShape(Vector3 halfExtents) {
        implicitDimensions.set(halfExtents).sub(margin, margin, margin);
    }

    @Override
    public int getStateStore() {
        return KIND;
    }

    public Vector3 getHalfExtents(Vector3 out) {
        return out.set(implicitDimensions).add(margin, margin, margin);
    }

    @Override
    public void onRenderPart(Shape t, Vector3 min, Vector3 max) {
        Vector3 h = getHalfExtents(new Vector3());
        float[] m = t.basis.val;
        float ex = Math.abs(m[0]) * h.x + Math.abs(m[3]) * h.y + Math.abs(m[6]) * h.z;
        float ey = Math.abs(m[1]) * h.x + Math.abs(m[4]) * h.y + Math.abs(m[7]) * h.z;
        float ez = Math.abs(m[2]) * h.x + Math.abs(m[5]) * h.y + Math.abs(m[8]) * h.z;
        min.set(t.origin).sub(ex, ey, ez);
        max.set(t.origin).add(ex, ey, ez);
    }
}
