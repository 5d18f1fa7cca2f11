// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package linearmath;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector3;

/** A rigid pose: rotation basis and origin. */
public class Shape {
    public final Matrix3 basis = new Matrix3();
    public final Vector3 origin = new Vector3();

    public Shape set(Shape other) {
        basis.set(other.basis);
        origin.set(other.origin);
        return this;
    }

    /** Writes basis * v + origin into out. */
    public Vector3 apply(Vector3 v, Vector3 out) {
        float[] m = basis.val;
        float x = v.x, y = v.y, z = v.z;
        return out.set(m[0] * x + m[3] * y + m[6] * z + origin.x,
                m[1] * x + m[4] * y + m[7] * z + origin.y,
                m[2] * x + m[5] * y + m[8] * z + origin.z);
    }

    /** Writes basis * v into out. */
    public Vector3 rotate(Vector3 v, Vector3 out) {
        float[] m = basis.val;
        float x = v.x, y = v.y, z = v.z;
        return out.set(m[0] * x + m[3] * y + m[6] * z, m[1] * x + m[4] * y + m[7] * z, m[2] * x + m[5] * y + m[8] * z);
    }

    /** Writes transpose(basis) * v into out. */
    public Vector3 unrotate(Vector3 v, Vector3 out) {
        float[] m = basis.val;
        float x = v.x, y = v.y, z = v.z;
        return out.set(m[0] * x + m[1] * y + m[2] * z, m[3] * x + m[4] * y + m[5] * z, m[6] * x + m[7] * y + m[8] * z);
    }
}
