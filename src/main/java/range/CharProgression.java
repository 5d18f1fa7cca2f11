package range;

import java.util.Iterator;

import kotlin.internal.ProgressionUtilKt;

/**
 * A progression of values of type char.
 */
public abstract class CharProgression implements Iterable {

    /**
     * The first element in the progression.
     */
    public final char first;

    /**
     * The last element in the progression.
     */
    public final char last;

    /**
     * The step of the progression.
     */
    public final int step;

    public CharProgression(char first, char last) {
        this.first = first;
        // The step is fixed at 1, so last is aligned with step 1 and narrowed back to char.
        this.last = (char) ProgressionUtilKt.getProgressionLastElement(first, last, 1);
        this.step = 1;
    }

    @Override
    public final Iterator iterator() {
        // Each call returns a fresh iterator, so the progression can be walked more than once.
        return new CharProgressionIterator(first, last, step);
    }
}
