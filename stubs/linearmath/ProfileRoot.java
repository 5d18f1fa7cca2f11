// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package linearmath;

public final class ProfileRoot {
    public static final ProfileNode node = new ProfileNode();
}
