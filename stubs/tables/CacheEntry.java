// Stands for the missing vendored chess engine: pawn structure cache entries.
package tables;

public final class CacheEntry {
    public final long key;
    public final int score;

    public CacheEntry(long key, int score) {
        this.key = key;
        this.score = score;
    }
}
