// Stands for the missing vendored chess engine: the transposition table.
package tables;

import position.Move;

/** The transposition table, one shared instance: slots by the low bits of the hash, each store replaces. */
public final class Caches {
    public static Caches instance;
    public static final int capacity = 1 << 16;

    public final SearchEntry[] entries = new SearchEntry[capacity];

    public static Caches getInstance() {
        if (instance == null) instance = new Caches();
        return instance;
    }

    /** The entry stored for this hash, or null. */
    public SearchEntry probe(long hash) {
        SearchEntry e = entries[(int) hash & (capacity - 1)];
        return e != null && e.key == hash ? e : null;
    }

    public void store(int type, long hash, int score, int depth, Move move) {
        entries[(int) hash & (capacity - 1)] = new SearchEntry(hash, type, score, depth, move);
    }
}
