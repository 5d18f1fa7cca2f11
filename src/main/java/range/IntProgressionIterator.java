/*
 * Walks ints from first toward last by step. hasNext is set once at construction and cleared only
 * after the value equal to last is returned. A step that points away from last gives an empty
 * iterator. nextInt returns the primitive, while next boxes the same value. remove always throws.
 */
package range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
    public final int step;
    public final int finalElement;
    public boolean hasNext;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        finalElement = last;
        hasNext = step > 0 ? first <= last : first >= last;
        // When empty, next is set to last, so the first call takes the final-element branch and
        // throws NoSuchElementException.
        next = hasNext ? first : last;
    }

    public final Object nextValue() {
        return nextInt();
    }

    public final int nextInt() {
        int value = next;
        if (value == finalElement) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            // Adding only happens before the final element is reached, so for MAX_VALUE-1 to
            // MAX_VALUE with step 1 it yields both values and never adds past MAX_VALUE.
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
