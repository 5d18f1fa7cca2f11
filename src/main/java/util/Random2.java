package util;

import java.util.Locale;

/**
 * The score rule of a leaderboard: which scores count and which of two scores ranks first. Kind 0
 * counts points, the higher first; kind 1 counts milliseconds, the lower first, shown as m:ss.
 * Only scores from min to max (both included) are ranked.
 */
public final class Random2 {
    public final int kind;
    public final int min;
    public final int max;

    public Random2(int kind, int min, int max) {
        this.kind = kind;
        this.min = min;
        this.max = max;
    }

    /** Points from min to max, the higher first. */
    public static Random2 between(int min, int max) {
        return new Random2(0, min, max);
    }

    /** A time in milliseconds from min to max, the shorter first. */
    public static Random2 range(int min, int max) {
        return new Random2(1, min, max);
    }

    /** A time with no bounds (Peg solitaire, Shisen-sho). */
    public static Random2 unbounded() {
        return new Random2(1, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /** The no-argument rules are unbounded points, the higher first (Domino, Memory, Draughts ...). */
    public static Random2 create() {
        return between(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public boolean isScored(int score) {
        return score >= min && score <= max;
    }

    /** True when score a ranks before score b. */
    public boolean isBetter(int a, int b) {
        return kind == 1 ? a < b : a > b;
    }

    public String format(int score) {
        if (kind != 1) return Integer.toString(score);
        int seconds = score / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
