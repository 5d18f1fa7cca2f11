// Stands for the missing 3D rigid-body physics engine (JBullet-shaped), written from its callers in app.physics.
package solver;

/** Contact solver settings: impulse iterations per step. */
public class ConstraintSolver {
    public int iterations = 10;
}
