// Stands for the missing vendored chess engine: the pawn structure cache.
package tables;

/** Pawn structure scores by pawn hash, 8192 slots (the search indexes them itself). */
public final class TableCache {
    public static TableCache instance;

    public final CacheEntry[] entries = new CacheEntry[8192];
}
