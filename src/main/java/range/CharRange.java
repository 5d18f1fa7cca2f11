package range;

/**
 * A range of values of type char.
 */
public final class CharRange extends CharProgression {
    static {
        new CharRange('\u0001', '\0');
    }

    public CharRange(char start, char endInclusive) {
        super(start, endInclusive);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof CharRange) {
            CharRange other = (CharRange) o;
            if (first > last && other.first > other.last) {
                return true;
            }
            return first == other.first && last == other.last;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return first <= last ? first * 31 + last : -1;
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }
}
