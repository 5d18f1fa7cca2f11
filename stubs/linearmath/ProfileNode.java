// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package linearmath;

public class ProfileNode {
    public int totalCalls;
    public int recursionCounter;

    public void call() {
        totalCalls++;
    }
}
