// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package util;

import com.badlogic.gdx.utils.Array;

public class ObjectArray extends Array<Object> {
    public boolean remove(Object value) {
        return removeValue(value, true);
    }
}
