/*
 * Walks longs from first toward last by step and returns each value boxed as a Long. hasNext is
 * fixed at construction and cleared only after the value equal to last is yielded. A step pointing
 * away from last gives an empty iterator. remove always throws.
 */
package range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LongProgressionIterator implements Iterator {
    public final long step;
    public final long finalElement;
    public boolean hasNext;
    public long next;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        finalElement = last;
        hasNext = step > 0L ? first <= last : first >= last;
        // When empty, next equals last, so the first call throws NoSuchElementException.
        next = hasNext ? first : last;
    }

    public final Object nextValue() {
        long value = next;
        if (value == finalElement) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            // The step is never added once the final element is reached, so a range ending at
            // Long.MAX_VALUE does not overflow.
            next = step + value;
        }
        return value;
    }

    public final void unsupportedRemove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean hasNext() {
        return hasNext;
    }

    @Override
    public final Object next() {
        return nextValue();
    }

    @Override
    public final void remove() {
        unsupportedRemove();
        // Not reached, since unsupportedRemove always throws.
        throw null;
    }
}
