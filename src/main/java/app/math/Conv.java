package app.math;

/**
 * Small numeric steps shared by the screens.
 */
public final class Conv {
    private Conv() {
    }

    /** The value moved by speed units per second over delta seconds, in the given direction (+1 or -1). */
    public static float approach(float direction, float delta, float speed, float value) {
        return value + direction * speed * delta;
    }
}
