/*
 * Walks chars from first toward last by step, as int values cast back to char. hasNext is decided
 * once at construction and cleared only after the value equal to last has been returned. A
 * direction that does not match the step gives an empty iterator. remove always throws.
 */
package range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CharProgressionIterator implements Iterator {
    public final int step;
    public final int finalElement;
    public boolean hasNext;
    public int next;

    public CharProgressionIterator(char first, char last, int step) {
        this.step = step;
        finalElement = last;
        // 'a' to 'c' with step 1 gives true; 'c' to 'a' with step 1 gives false, an empty
        // iterator.
        hasNext = step > 0 ? first <= last : first >= last;
        // When empty, next starts at last, so the first call hits the final-element branch and
        // throws NoSuchElementException.
        next = hasNext ? first : last;
    }

    public final Object nextValue() {
        int value = next;
        // Ending relies on last being reachable from first by step: for 'a' to 'c', it yields a,
        // b, c and then clears hasNext.
        if (value == finalElement) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            next = step + value;
        }
        return (char) value;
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
