package range;

/**
 * A range of values of type int.
 */
public final class IntRange extends IntProgression {
    /** An empty range of values of type int. */
    public static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        // Ranges always use step 1.
        super(start, endInclusive, 1);
    }

    public final boolean contains(int value) {
        // Both bounds are inclusive. An empty range contains nothing because first > last.
        return first <= value && value <= last;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof IntRange) {
            IntRange other = (IntRange) o;
            // All empty ranges are equal whatever their bounds, so 1..0 equals 5..2.
            if (!isEmpty() || !other.isEmpty()) {
                if (first != other.first) {
                    return false;
                }
                if (last != other.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Empty ranges share -1, which keeps hashCode consistent with equals. For example, 2..3
        // hashes to 2*31+3 = 65.
        return isEmpty() ? -1 : first * 31 + last;
    }

    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    @Override
    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }
}
