// Stands for the missing vendored chess engine: board directions.
package squares;

public final class SouthEast extends Direction {
    public static final SouthEast INSTANCE = new SouthEast();

    private SouthEast() {
        super(1, -1);
    }
}
