// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package globals;

import linearmath.Clock;

public final class Timing {
    public static final Clock clock = new Clock();
}
