package range;

import java.util.Iterator;

/**
 * A progression of values of type long.
 */
public abstract class LongProgression implements Iterable {

    /**
     * The first element in the progression.
     */
    public final long first;

    /**
     * The last element in the progression.
     */
    public final long last;

    /**
     * The step of the progression.
     */
    public final long step;

    public LongProgression(long first, long last) {
        this.first = first;
        // Aligns the last element to the step, which is always 1 here.
        if (first < last) {
            // Every value mod 1 is 0, so diff is always 0 and last stays as given. For example,
            // 3..7 keeps 7.
            long lastMod = last % 1L;
            long lastRem = lastMod < 0L ? lastMod + 1L : lastMod;
            long firstMod = first % 1L;
            long diff = (lastRem - (firstMod < 0L ? firstMod + 1L : firstMod)) % 1L;
            last -= diff < 0L ? diff + 1L : diff;
        }
        this.last = last;
        step = 1L;
    }

    @Override
    public final Iterator iterator() {
        // Each call returns a fresh iterator, so the progression can be walked more than once.
        return new LongProgressionIterator(first, last, step);
    }
}
