package range;

import java.util.Iterator;

import kotlin.internal.ProgressionUtilKt;

/**
 * A progression of values of type int.
 */
public abstract class IntProgression implements Iterable {

    /**
     * The first element in the progression.
     */
    public final int first;

    /**
     * The last element in the progression, aligned to the step.
     */
    public final int last;

    /**
     * The step of the progression.
     */
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        this.first = start;
        this.last = ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    /**
     * Checks whether the progression is empty.
     */
    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public final Iterator iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
