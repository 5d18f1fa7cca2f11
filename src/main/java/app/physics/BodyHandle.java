package app.physics;

import app.util2.Helpers;

/**
 * Wraps a collision shape for addBody and BoundsCalculator.
 */
public class BodyHandle {
    public final Helpers shape;

    public BodyHandle(Helpers target) {
        shape = target;
    }
}
