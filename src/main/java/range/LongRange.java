/*
 * Closed long range with step 1, where first greater than last means empty.
 */
package range;

/**
 * A range of values of type long.
 */
public final class LongRange extends LongProgression {
    static {
        new LongRange(1L, 0L);
    }

    public LongRange(long start, long endInclusive) {
        super(start, endInclusive);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof LongRange) {
            LongRange other = (LongRange) o;
            // Any two empty ranges are equal whatever their bounds; for example, 5..2 equals 9..3.
            if (first > last && other.first > other.last) {
                return true;
            }
            return first == other.first && last == other.last;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Empty ranges all hash to -1, which matches equals. Otherwise each bound's high and low
        // 32 bits are folded together before combining, so 0..1 hashes to 1.
        return first > last ? -1 : (int) (31 * (first ^ first >>> 32) + (last >>> 32 ^ last));
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }
}
