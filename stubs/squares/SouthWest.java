// Stands for the missing vendored chess engine: board directions.
package squares;

public final class SouthWest extends Direction {
    public static final SouthWest INSTANCE = new SouthWest();

    private SouthWest() {
        super(-1, -1);
    }
}
