// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package shapes;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.physics.Helpers;
import linearmath.Shape;

/** A compound shape: children at their own poses, and the bounds that enclose them. */
public class BoundsShape extends Helpers {
    public static final int KIND = 31;
    public final Array<BoundsEntry> children = new Array<>();
    public final Vector3 aabbMin = new Vector3(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
    public final Vector3 aabbMax = new Vector3(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);

    @Override
    public int getStateStore() {
        return KIND;
    }

    @Override
    public void onRenderPart(Shape t, Vector3 min, Vector3 max) {
        min.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
        max.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        Shape child = new Shape();
        Vector3 cmin = new Vector3(), cmax = new Vector3();
        for (BoundsEntry entry : children) {
            child.basis.set(t.basis).mul(entry.transform.basis);
            t.apply(entry.transform.origin, child.origin);
            entry.childShape.onRenderPart(child, cmin, cmax);
            min.set(Math.min(min.x, cmin.x), Math.min(min.y, cmin.y), Math.min(min.z, cmin.z));
            max.set(Math.max(max.x, cmax.x), Math.max(max.y, cmax.y), Math.max(max.z, cmax.z));
        }
    }
}
