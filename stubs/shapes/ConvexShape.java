// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package shapes;

import com.badlogic.gdx.math.Vector3;

import app.physics.Helpers;

public abstract class ConvexShape extends Helpers {
    public final Vector3 implicitDimensions = new Vector3();
    public float margin = 0.04f;

    @Override
    public float getProgress() {
        return margin;
    }
}
