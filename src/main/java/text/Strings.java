package text;

import java.util.Locale;

/**
 * String helpers, and the int form of enums: such an enum value is stored as its ordinal + 1.
 */
public final class Strings {
    private Strings() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /** Seconds as minutes and seconds, e.g. 75.4 gives "1:15". */
    public static String formatTime(float seconds) {
        int s = (int) seconds;
        return format("%d:%02d", s / 60, s % 60);
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) builder.append(part);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder concatWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /** The ordinal of an enum value stored as ordinal + 1. */
    public static int ordinal(int value) {
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    /** Whether two enum values stored as ints are the same. */
    public static boolean matches(int a, int b) {
        return a == b;
    }
}
