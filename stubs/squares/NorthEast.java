// Stands for the missing vendored chess engine: board directions.
package squares;

public final class NorthEast extends Direction {
    public static final NorthEast INSTANCE = new NorthEast();

    private NorthEast() {
        super(1, 1);
    }
}
