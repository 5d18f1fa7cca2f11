// Stands for the missing vendored chess engine (chess4j): board directions.
package squares;

public final class NorthEast extends Direction {
    public static final NorthEast INSTANCE = new NorthEast();

    private NorthEast() {
        super(1, 1);
    }
}
