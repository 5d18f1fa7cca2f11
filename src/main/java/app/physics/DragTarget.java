package app.physics;

/**
 * What a DragController pulls; it is a PhysicsActor.
 */
public interface DragTarget {
}
