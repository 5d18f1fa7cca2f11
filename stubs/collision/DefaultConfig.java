// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package collision;

public class DefaultConfig {
    public final int flags;

    public DefaultConfig(int flags) {
        this.flags = flags;
    }
}
