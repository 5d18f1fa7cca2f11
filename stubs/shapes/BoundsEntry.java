// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package shapes;

import app.physics.Helpers;
import linearmath.Shape;

/** A child of a compound shape: its pose in the compound, shape, kind and margin. */
public class BoundsEntry {
    public final Shape transform = new Shape();
    public Helpers childShape;
    public int stateStore;
    public float progress;
}
