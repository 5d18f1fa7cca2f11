// Stands for the missing vendored chess engine: board directions.
package squares;

public final class NorthWest extends Direction {
    public static final NorthWest INSTANCE = new NorthWest();

    private NorthWest() {
        super(-1, 1);
    }
}
