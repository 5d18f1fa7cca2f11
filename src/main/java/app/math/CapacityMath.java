package app.math;

/**
 * Small arithmetic and string helpers shared by the widgets and layouts. The four-argument forms
 * are of two shapes: (a - b) * c + d, a step from b toward a by c, and a * b * c + d, an offset
 * scaled twice and added to d.
 */
public final class CapacityMath {
    private CapacityMath() {
    }

    /** (a - b) * t + d: with d = b, the value t of the way from b to a. */
    public static float interpolate(float a, float b, float t, float d) {
        return (a - b) * t + d;
    }

    public static float lerp(float a, float b, float t, float d) {
        return interpolate(a, b, t, d);
    }

    public static float mix(float a, float b, float t, float d) {
        return interpolate(a, b, t, d);
    }

    public static float blend(float a, float b, float t, float d) {
        return interpolate(a, b, t, d);
    }

    public static float project(float a, float b, float t, float d) {
        return interpolate(a, b, t, d);
    }

    /** (size - length) * align + start: places a span of length inside size from start. */
    public static float centerAlong(float size, float length, float align, float start) {
        return interpolate(size, length, align, start);
    }

    /** a * b * c + d. */
    public static float scaledOffset(float a, float b, float c, float d) {
        return a * b * c + d;
    }

    public static float damp(float a, float b, float c, float d) {
        return scaledOffset(a, b, c, d);
    }

    public static float dampOffset(float a, float b, float c, float d, float e) {
        return a * b * c * d + e;
    }

    public static float pulse(float a, int b, float c, float d) {
        return scaledOffset(a, b, c, d);
    }

    public static float anchoredOffset(float a, float b, float c, float d) {
        return scaledOffset(a, b, c, d);
    }

    public static float mapToScreen(int a, float b, float c, float d) {
        return scaledOffset(a, b, c, d);
    }

    public static float staggerDelay(int a, float b, float c, float d) {
        return scaledOffset(a, b, c, d);
    }

    /** The position after moving at velocity for delta seconds, slowed by ratio. */
    public static float applyInertiaX(float velocity, float ratio, float delta, float position) {
        return scaledOffset(velocity, ratio, delta, position);
    }

    public static float applyInertiaY(float velocity, float ratio, float delta, float position) {
        return scaledOffset(velocity, ratio, delta, position);
    }

    /** Throws a NullPointerException when value is null. */
    public static void check(Object value) {
        if (value == null) throw new NullPointerException();
    }

    public static void requireValue(Object value) {
        check(value);
    }

    public static void verify(Object value) {
        check(value);
    }

    public static String formatMessage(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    public static String withSuffix(String value, String suffix) {
        return value + suffix;
    }

    /** Parses value from start up to its last suffixLength characters, e.g. ("12px", 2, 0) is 12. */
    public static float stripSuffix(String value, int suffixLength, int start) {
        return Float.parseFloat(value.substring(start, value.length() - suffixLength));
    }
}
