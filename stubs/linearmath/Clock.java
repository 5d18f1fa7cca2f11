// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package linearmath;

public class Clock {
    public long startTime = System.currentTimeMillis() * 1000000L;
}
